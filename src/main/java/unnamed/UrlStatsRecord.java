package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fallback record of one host: the addresses the host can also be reached at, how long they
 * stay good, and the outcome of each attempt made through them. RetryingUrlFetcher tries the
 * addresses best first (fewest failures, then most successes) before the URL itself.
 */
public class UrlStatsRecord {

    private String host;
    private final List<String> addresses = new ArrayList<>();
    /** When the addresses were fetched, in ms, and for how long they stay good, in seconds. */
    private long fetchedAt;
    private long ttlSeconds;
    private final Map<String, Stats> stats = new HashMap<>();

    public UrlStatsRecord(String host) {
        this.host = host;
    }

    public synchronized UrlStatsRecord fromJson(JSONObject json) throws JSONException {
        this.host = json.optString("host", host);
        this.fetchedAt = json.optLong("ts", System.currentTimeMillis());
        this.ttlSeconds = json.optLong("ttl", 0L);
        addresses.clear();
        JSONArray ips = json.optJSONArray("ips");
        if (ips != null) {
            for (int i = 0; i < ips.length(); i++) {
                String ip = ips.getString(i);
                if (!TextUtils.isEmpty(ip) && !addresses.contains(ip)) {
                    addresses.add(ip);
                }
            }
        }
        return this;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("host", host);
        json.put("ts", fetchedAt);
        json.put("ttl", ttlSeconds);
        JSONArray ips = new JSONArray();
        for (String ip : addresses) {
            ips.put(ip);
        }
        json.put("ips", ips);
        return json;
    }

    public String getHost() {
        return host;
    }

    /** The best address, or the host itself when there is none. */
    public synchronized String getUrl() {
        List<String> ranked = rankedAddresses();
        return ranked.isEmpty() ? host : ranked.get(0);
    }

    public synchronized boolean isExpired() {
        return System.currentTimeMillis() > fetchedAt + ttlSeconds * 1000L;
    }

    /** A record names its host and at least one address. */
    public synchronized boolean isValid() {
        return !TextUtils.isEmpty(host) && !addresses.isEmpty();
    }

    public synchronized boolean isAvailable() {
        return isValid() && !isExpired();
    }

    /** Records of the same host stand for each other. */
    public boolean isSameAs(UrlStatsRecord other) {
        return other != null && TextUtils.equals(host, other.host);
    }

    /** url with its host replaced by each address, best first; a new list the caller may change. */
    public synchronized List<String> getUrls(String url) throws MalformedURLException {
        URL parsed = new URL(url);
        List<String> urls = new ArrayList<>();
        for (String address : rankedAddresses()) {
            urls.add(new URL(parsed.getProtocol(), address, parsed.getPort(), parsed.getFile()).toString());
        }
        return urls;
    }

    public synchronized void reportSuccess(String url, long elapsedMs, int size) {
        Stats s = statsOf(url);
        s.successes++;
        s.totalMs += elapsedMs;
        if (size > 0) {
            s.bytes += size;
        }
    }

    public synchronized void reportFailure(String url, long elapsedMs, int size, Exception error) {
        Stats s = statsOf(url);
        s.failures++;
        s.totalMs += elapsedMs;
        if (size > 0) {
            s.bytes += size;
        }
    }

    private Stats statsOf(String url) {
        String address = Uri.parse(url).getHost();
        String key = address == null ? url : address;
        Stats s = stats.get(key);
        if (s == null) {
            s = new Stats();
            stats.put(key, s);
        }
        return s;
    }

    private List<String> rankedAddresses() {
        List<String> ranked = new ArrayList<>(addresses);
        Collections.sort(ranked, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Stats sa = stats.get(a);
                Stats sb = stats.get(b);
                int fa = sa == null ? 0 : sa.failures;
                int fb = sb == null ? 0 : sb.failures;
                if (fa != fb) {
                    return fa - fb;
                }
                int oka = sa == null ? 0 : sa.successes;
                int okb = sb == null ? 0 : sb.successes;
                return okb - oka;
            }
        });
        return ranked;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(host).append(" -> ").append(addresses);
        for (Map.Entry<String, Stats> e : stats.entrySet()) {
            sb.append("\n  ").append(e.getKey()).append(": ok=").append(e.getValue().successes)
                    .append(" failed=").append(e.getValue().failures)
                    .append(" ms=").append(e.getValue().totalMs)
                    .append(" bytes=").append(e.getValue().bytes);
        }
        sb.append("\n");
        return sb.toString();
    }

    private static final class Stats {
        int successes;
        int failures;
        long totalMs;
        long bytes;
    }
}
