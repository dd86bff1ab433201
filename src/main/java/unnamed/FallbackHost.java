/*
 * Keeps the fallback records for one host and stores them as JSON with a "host" string and an
 * "fbs" array. Records arrive through addOrReplace or fromJson, are trimmed by pruneEntries, and
 * are read by findAvailable, which also tells HostRegistry which URL is active. Most methods
 * synchronize on this instance, but getEntries hands out the live list without locking.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FallbackHost {
    private String host;
    private final ArrayList<UrlStatsRecord> entries;

    public FallbackHost(String host) {
        this.entries = new ArrayList();
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("the host is empty");
        } else {
            this.host = host;
        }
    }

    /**
     * Scans from the end of the list, so the most recently appended available record wins. Returns
     * null and leaves HostRegistry unchanged when no record is available.
     */
    public synchronized UrlStatsRecord findAvailable() {
        for (int i = this.entries.size() - 1; i >= 0; --i) {
            UrlStatsRecord rec = this.entries.get(i);
            if (rec.isAvailable()) {
                HostRegistry.getInstance().setActive(rec.getUrl());
                return rec;
            }
        }
        return null;
    }

    /**
     * Overwrites host and appends every record in fbs to the existing entries without clearing
     * them. A missing key throws JSONException, and a failure partway through leaves the earlier
     * records added.
     */
    public synchronized FallbackHost fromJson(JSONObject jsonObject) throws JSONException {
        this.host = jsonObject.getString("host");
        JSONArray jsonArray = jsonObject.getJSONArray("fbs");

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            UrlStatsRecord rec = (new UrlStatsRecord(this.host)).fromJson(jsonObj);
            this.entries.add(rec);
        }
        return this;
    }

    public String getHost() {
        return this.host;
    }

    public ArrayList<UrlStatsRecord> getEntries() {
        return this.entries;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("host", this.host);

        JSONArray arr = new JSONArray();
        for (UrlStatsRecord rec : this.entries) {
            arr.put(rec.toJson());
        }
        jsonObj.put("fbs", arr);

        return jsonObj;
    }

    /**
     * Replaces the first record that isSameAs the new one, keeping its position. The break leaves
     * i below size, so only an unmatched record is appended.
     */
    public synchronized void addOrReplace(UrlStatsRecord record) {
        int i;
        for (i = 0; i < this.entries.size(); ++i) {
            UrlStatsRecord rec = this.entries.get(i);
            if (rec.isSameAs(record)) {
                this.entries.set(i, record);
                break;
            }
        }

        if (i >= this.entries.size()) {
            this.entries.add(record);
        }
    }

    /**
     * With expired true, expired records are removed; with false, invalid ones are. Walking
     * backwards keeps the indexes of unvisited entries stable after each removal.
     */
    public synchronized void pruneEntries(boolean expired) {
        for (int index = this.entries.size() - 1; index >= 0; --index) {
            UrlStatsRecord rec = this.entries.get(index);
            if (expired) {
                if (rec.isExpired()) {
                    this.entries.remove(index);
                }
            } else if (!rec.isValid()) {
                this.entries.remove(index);
            }
        }

    }

    public synchronized String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.host);
        stringBuilder.append("\n");

        for (UrlStatsRecord record : this.entries) {
            stringBuilder.append(record);
        }

        return stringBuilder.toString();
    }

    /**
     * host stays null until fromJson sets it, whereas the other constructor rejects an empty host.
     */
    public FallbackHost() {
        this.entries = new ArrayList();
    }
}
