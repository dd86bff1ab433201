/*
 * Looks up the caller of a phone call in a local contact database that belongs to the currently
 * signed-in identity. getInstance lazily creates one shared store and, on every call, opens or
 * reuses the database for the current identity. openDatabase caches one helper and one
 * SQLiteDatabase per identity id. findCallRemindContact picks one of three queries from the call
 * data and maps the first row into a CallRemindContact. close releases every helper and clears the
 * singleton, so later lookups reopen databases from scratch.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.HashMap;

public class ContactCallStore {

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_DEPARTMENTS = "departments";
    /**
     * Points at the most recently created helper only; earlier identities' helpers are reachable
     * just through the helpers map.
     */
    private static LocalContactDatabase dbHelper;
    private static volatile ContactCallStore instance;
    /**
     * Open databases keyed by the identity id as a string; entries are never removed one by one,
     * only discarded with the whole instance in close.
     */
    private HashMap<String, SQLiteDatabase> databases = new HashMap<>();
    /**
     * Every helper opened by this instance, keyed by the identity id as a string.
     */
    private HashMap<String, LocalContactDatabase> helpers = new HashMap<>();

    public static ContactCallStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactCallStore.class) {
                if (instance == null) {
                    instance = new ContactCallStore();
                }
            }
        }
        // Runs even when the instance already exists, so a switch of identity between calls opens
        // that identity's database before the store is returned.
        instance.openDatabase(context);
        return instance;
    }

    private ContactCallStore() {
    }

    /**
     * Reads by column name, so the SELECT must keep producing name, dept_id, dept_name (the alias
     * of departments.name) and title.
     */
    private void readContact(CallRemindContact contact, Cursor cursor) {
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
        contact.setDept_name(cursor.getString(cursor.getColumnIndex("dept_name")));
        contact.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    }

    private SQLiteDatabase openDatabase(Context context) {
        // Requires a current user with a current identity, since the chain is dereferenced without
        // null checks.
        int identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        SQLiteDatabase db = databases.get(String.valueOf(identityId));
        if (db == null) {
            // dbHelper is replaced for each new identity; every helper is also kept in helpers so
            // close releases all of them.
            dbHelper = new LocalContactDatabase(context, identityId);
            helpers.put(String.valueOf(identityId), dbHelper);
            db = dbHelper.getDatabase();
            databases.put(String.valueOf(identityId), db);
        }
        return db;
    }

    public CallRemindContact findCallRemindContact(Context context, String callId, String callAreaCode, String callPhone) {
        SQLiteDatabase db = openDatabase(context);
        if (db == null) {
            return null;
        }

        CallRemindContact contact = null;
        Cursor cs;
        // Branch order sets priority: a non-empty callId matches cellvoice alone; otherwise a
        // non-empty area code must match together with the phone; otherwise the phone alone is
        // matched. For example callId "" and area code "010" with phone "123" takes the second
        // query with arguments "010", "123", "123".
        if (callId != null && !"".equals(callId)) {
            // Every query keeps only contacts whose dept_id is not the empty string, and LIMIT 1
            // returns at most one match.
            cs = db.rawQuery(
                    "SELECT contacts.name, contacts.dept_id, departments.name AS dept_name, contacts.title FROM contacts LEFT JOIN departments ON contacts.dept_id = departments.id WHERE contacts.dept_id <> ''" +
                            " AND contacts.cellvoice = ? " +
                            "LIMIT 1",
                    new String[]{callId}
            );
        } else if (callAreaCode != null && !"".equals(callAreaCode)) {
            cs = db.rawQuery(
                    "SELECT contacts.name, contacts.dept_id, departments.name AS dept_name, contacts.title FROM contacts LEFT JOIN departments ON contacts.dept_id = departments.id WHERE contacts.dept_id <> ''" +
                            " AND contacts.area_code = ?" +
                            " AND ( contacts.workvoice = ? OR contacts.preferred_mobile = ? ) LIMIT 1",
                    new String[]{callAreaCode, callPhone, callPhone}
            );
        } else {
            cs = db.rawQuery(
                    "SELECT contacts.name, contacts.dept_id, departments.name AS dept_name, contacts.title FROM contacts LEFT JOIN departments ON contacts.dept_id = departments.id WHERE contacts.dept_id <> ''" +
                            " AND ( contacts.workvoice = ? OR contacts.preferred_mobile = ? ) LIMIT 1",
                    new String[]{callPhone, callPhone}
            );
        }

        // No matching row leaves contact null, which is what the caller receives.
        if (cs.moveToFirst()) {
            contact = new CallRemindContact();
            readContact(contact, cs);
        }
        // The cursor is closed on both the found and not-found paths.
        cs.close();
        return contact;
    }

    /**
     * Releases the helpers and drops the singleton. The next getInstance builds a fresh instance
     * with an empty database map.
     */
    public synchronized void close() {
        for (LocalContactDatabase helper : helpers.values()) {
            // The current dbHelper is skipped here because it is released once below; releasing it
            // in the loop too would release it twice.
            if (helper != ContactCallStore.dbHelper) {
                helper.release();
            }
        }
        helpers.clear();
        if (ContactCallStore.dbHelper != null) {
            ContactCallStore.dbHelper.release();
            ContactCallStore.dbHelper = null;
        }
        instance = null;
    }

}
