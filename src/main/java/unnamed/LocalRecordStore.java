/*
 * Persists contact records, their linked names, cached key values and traffic entries in a local
 * offline database through a process-wide singleton. The database is opened in the constructor;
 * every public operation first calls ensureDatabase, which retries the open if it failed, and
 * otherwise returns null, an empty list or does nothing. Records are upserted by id, and their
 * ';'-separated link names replace the stored links for the record's key. Removal deletes the
 * cache-key, link and traffic rows that share the record's key. Most operations are synchronized
 * on the instance so writes and reads do not interleave.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalRecordStore {

    /**
     * Static, so it is shared across the class; set by the constructor and refilled by
     * ensureDatabase when an earlier open returned null.
     */
    private static OfflineDatabase db;
    private static volatile LocalRecordStore instance;
    /**
     * Kept so ensureDatabase can retry the open later.
     */
    private Context context;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static LocalRecordStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalRecordStore.class) {
                if (instance == null) {
                    instance = new LocalRecordStore(context);
                }
            }
        }
        return instance;
    }

    private LocalRecordStore(Context context) {
        this.context = context;
        db = openDatabase(context);
    }

    /**
     * Returns names in list order; an empty input gives an empty list.
     */
    private static List<String> toNames(List<ContactLink> links) {
        List<String> names = new ArrayList();
        if (links.size() > 0) {
            Iterator iterator = links.iterator();

            while (iterator.hasNext()) {
                ContactLink link = (ContactLink) iterator.next();
                names.add(link.getName());
            }
        }

        return names;
    }

    /**
     * Only index 0 of each traffic array is stored, and the row is upserted by name, so a second
     * call with the same name updates the earlier entry.
     */
    private synchronized void saveTraffic(String name, int count, long date, long[] wifiTraffics, long[] mobileTraffics) {
        if (!this.ensureDatabase()) {
            return;
        }
        TrafficRecord tr = new TrafficRecord(name, date, count, wifiTraffics[0], mobileTraffics[0]);
        String key = TrafficRecord.whereByName(name);
        db.saveOrUpdate(tr, key);
    }

    /**
     * Any Throwable, errors included, is reported and swallowed so callers see null instead of a
     * crash.
     */
    private static OfflineDatabase openDatabase(Context context) {
        OfflineDatabase db = null;

        try {
            DatabaseConfig config = DatabaseConfig.getDefault();
            db = new OfflineDatabase(context, config);
        } catch (Throwable e) {
            com.amap.api.col.n3.i1.s(e, "OfflineDB", "getDB");
            e.printStackTrace();
        }

        return db;
    }

    private boolean ensureDatabase() {
        if (db == null) {
            db = openDatabase(this.context);
        }
        return db != null;
    }

    /**
     * Builds the where clause from the key with CacheKey.whereByKey and returns the first matching
     * ContactRecord, or null when none match.
     */
    public final synchronized ContactRecord getRecord(String key) {
        if (!this.ensureDatabase()) {
            return null;
        }
        key = CacheKey.whereByKey(key);
        List<ContactRecord> records = db.query(key, ContactRecord.class);
        if (records.size() > 0) {
            return (ContactRecord) records.get(0);
        }
        return null;
    }

    /**
     * Not synchronized, unlike the other readers; results are copied into a fresh list each call.
     */
    public final ArrayList<ContactRecord> getAllRecords() {
        ArrayList<ContactRecord> result = new ArrayList<>();
        if (!this.ensureDatabase()) {
            return result;
        }
        List records = db.query("", ContactRecord.class);

        for (Object entry : records) {
            ContactRecord record = (ContactRecord) entry;
            result.add(record);
        }

        return result;
    }

    /**
     * Upserts the record by id, then, when it has link names, replaces its links: existing links
     * for its key are deleted and one ContactLink is inserted per ';'-separated item. For example
     * "a;b" stores links (key, "a") and (key, "b"); String.split drops trailing empty items, so
     * "a;b;" also stores two. Null or empty link names leave stored links untouched.
     */
    public final synchronized void saveRecord(ContactRecord record) {
        if (!this.ensureDatabase()) {
            return;
        }

        String sign = CacheKey.whereById(record.getId());
        db.saveOrUpdate(record, sign);
        String relay = record.getLinkNames();
        String key = record.getKey();
        if (relay != null && relay.length() > 0) {
            String last = ContactLink.whereByKey(key);
            if (db.query(last, ContactLink.class).size() > 0) {
                db.delete(last, ContactLink.class);
            }
            String[] split = relay.split(";");
            List<ContactLink> links = new ArrayList<>();
            for (String item : split) {
                ContactLink link = new ContactLink(key, item);
                links.add(link);
            }
            db.insertAll(links);
        }
    }

    /**
     * Wraps the values in five-slot arrays padded with zeros; saveTraffic reads only slot 0. The
     * sample count is stored as the record count.
     */
    public final void recordTraffic(String name, int sample, long date, long wifi, long mobile) {
        if (!this.ensureDatabase()) {
            return;
        }
        long[] wifiTraffics = new long[]{wifi, 0L, 0L, 0L, 0L};
        long[] mobileTraffics = new long[]{mobile, 0L, 0L, 0L, 0L};
        this.saveTraffic(name, sample, date, wifiTraffics, mobileTraffics);
    }

    /**
     * Returns the names linked to the key, or an empty list when none exist or the database cannot
     * be opened.
     */
    public final synchronized List<String> getNames(String key) {
        List<String> names = new ArrayList<>();
        if (!this.ensureDatabase()) {
            return names;
        }
        String sign = ContactLink.whereByKey(key);
        names.addAll(toNames(db.query(sign, ContactLink.class)));
        return names;
    }

    /**
     * The cache-key row is matched by the record's id, while link and traffic rows are matched by
     * its key.
     */
    public final synchronized void removeRecord(ContactRecord record) {
        if (!this.ensureDatabase()) {
            return;
        }
        String sign = CacheKey.whereById(record.getId());
        db.delete(sign, CacheKey.class);
        sign = ContactLink.whereByKey(record.getKey());
        db.delete(sign, ContactLink.class);
        sign = TrafficRecord.whereByName(record.getKey());
        db.delete(sign, TrafficRecord.class);
    }

    /**
     * Same cleanup as removeRecord, but the cache-key row is matched by key instead of id.
     */
    public final synchronized void removeByKey(String key) {
        if (!this.ensureDatabase()) {
            return;
        }
        String sign = CacheKey.whereByKey(key);
        db.delete(sign, CacheKey.class);
        sign = ContactLink.whereByKey(key);
        db.delete(sign, ContactLink.class);
        sign = TrafficRecord.whereByName(key);
        db.delete(sign, TrafficRecord.class);
    }

    /**
     * Matches the argument as an id and returns the value of the first matching CacheKey, or null
     * when none match.
     */
    public final synchronized String getKeyValue(String key) {
        if (!this.ensureDatabase()) {
            return null;
        }
        String sign = CacheKey.whereById(key);
        List<CacheKey> keys = db.query(sign, CacheKey.class);
        return keys.size() > 0 ? ((CacheKey) keys.get(0)).getValue() : null;
    }
}
