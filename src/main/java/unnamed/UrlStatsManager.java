package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The fallback records known per host. getRecord answers only with a record that is still
 * available; nothing in this build fetches records, so it answers null until one is known.
 */
public final class UrlStatsManager {

    private static final UrlStatsManager INSTANCE = new UrlStatsManager();

    private final Map<String, UrlStatsRecord> records = new HashMap<>();

    private UrlStatsManager() {
    }

    public static UrlStatsManager getInstance() {
        return INSTANCE;
    }

    /** The available record of url's host, or null. */
    public synchronized UrlStatsRecord getRecord(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        UrlStatsRecord record = records.get(host);
        return record != null && record.isAvailable() ? record : null;
    }
}
