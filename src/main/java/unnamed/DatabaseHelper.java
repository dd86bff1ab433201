package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.List;

/**
 * The app's three stores that share this name, each as its callers use it:
 * - new DatabaseHelper(context) (ClientIdentity): the device token and serial of each user and org,
 *   in a plain SQLite file;
 * - getInstance(context).getDatabase(context) (PanStoreDatabase): the cloud drive's encrypted
 *   database holding the pan_store table;
 * - getInstance(context).getContactCount/getPeople/getContacts (ContactRepository): the current
 *   user's personal contacts in the chat database (ChatDatabase: personal_contact_list).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String IDENTITY_DB_NAME = "CLIENTIDENTITY.db";
    private static final String IDENTITY_TABLE = "client_identity";
    private static final String PAN_DB_NAME = "PANSTORE.db";

    private static DatabaseHelper instance;

    private final Context context;
    private PanStoreOpenHelper panHelper;

    public DatabaseHelper(Context context) {
        super(context, IDENTITY_DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + IDENTITY_TABLE + " (identity_key TEXT PRIMARY KEY, "
                + "user_id TEXT, org_id TEXT, device_token TEXT, device_serial TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- client identity ----

    public static String buildIdentityKey(String userId, String orgId) {
        return userId + "_" + orgId;
    }

    private String queryIdentityColumn(String column, String userId, String orgId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + column + " FROM " + IDENTITY_TABLE
                + " WHERE identity_key = ?", new String[]{buildIdentityKey(userId, orgId)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String queryDeviceToken(String userId, String orgId) {
        return queryIdentityColumn("device_token", userId, orgId);
    }

    public String queryDeviceSerial(String userId, String orgId) {
        return queryIdentityColumn("device_serial", userId, orgId);
    }

    public void saveIdentity(String userId, String orgId, String deviceToken, String deviceSerial) {
        writeIdentity(getWritableDatabase(), userId, orgId, deviceToken, deviceSerial);
    }

    public void writeIdentity(SQLiteDatabase db, String userId, String orgId, String deviceToken, String deviceSerial) {
        ContentValues values = new ContentValues();
        values.put("identity_key", buildIdentityKey(userId, orgId));
        values.put("user_id", userId);
        values.put("org_id", orgId);
        values.put("device_token", deviceToken);
        values.put("device_serial", deviceSerial);
        db.insertWithOnConflict(IDENTITY_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteEntry(SQLiteDatabase db, String identityKey) {
        db.delete(IDENTITY_TABLE, "identity_key = ?", new String[]{identityKey});
    }

    // ---- cloud drive ----

    /** The cloud drive's database, opened with the app's database key. */
    public synchronized net.sqlcipher.database.SQLiteDatabase getDatabase(Context context) {
        if (panHelper == null) {
            panHelper = new PanStoreOpenHelper(context);
        }
        return SQLCipherDbKeyHelper.getWritableDatabase(context, panHelper, PAN_DB_NAME);
    }

    private static class PanStoreOpenHelper extends CipherSQLiteOpenHelper {

        PanStoreOpenHelper(Context context) {
            super(context, PAN_DB_NAME, null, 1);
        }

        @Override
        public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
            // Columns as CloudFileInfo.toContentValues and the cloud drive screens write and read them.
            // A row the server gives (sync, a new folder) exists and is uploaded; only local
            // uploads and the full sync's marking write these two columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS pan_store (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "fid INTEGER, parent INTEGER, name TEXT, size INTEGER, c_atime INTEGER, c_ctime INTEGER, "
                    + "c_mtime INTEGER, rs_mtime INTEGER, s_mtime INTEGER, creator TEXT, editor TEXT, type TEXT, "
                    + "icon TEXT, current_user_id INTEGER, contentType TEXT, read TEXT, write TEXT, "
                    + "exist_status TEXT DEFAULT 'Y', file_upload_status TEXT DEFAULT 'upload_complete', file_download_status TEXT, "
                    + "file_local_original_path TEXT, file_pan_local_path TEXT)");
        }

        @Override
        public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---- personal contacts of the current user ----

    /** Removes one person from the user's personal contacts (its callers run it after a delete on the server). */
    public int getContactCount(int userId, int personId) {
        return ChatDatabase.getInstance(context).deletePersonalContact(userId, personId);
    }

    /** The user's personal contacts, as the subscription sync stores them. */
    public List<ContactPeople> getPeople(int userId) {
        return ChatDatabase.getInstance(context).getContactPeople(userId);
    }

    /** The user's personal contacts whose name, pinyin or phone contains the search text. */
    public List<IContact> getContacts(int userId, String key) {
        return ChatDatabase.getInstance(context).searchContacts2(userId, key);
    }
}
