/*
 * Keeps one lazily built, process-wide record of a device token and device serial for the current
 * user and organisation. The first getInstance call reads both values from a DatabaseHelper, keyed
 * by the user and org IDs from UserPrefs. It fills in a generated serial when none is stored,
 * writes the pair back and closes the helper. Later calls return the cached object without
 * touching the database.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welbefen.android.core.common.utils.AppContextHolder;

public final class ClientIdentity {
    private static ClientIdentity instance;

    public String deviceToken;
    public String deviceSerial;

    private ClientIdentity() { }

    /**
     * Synchronized so two threads making the first call cannot both run the database load. The
     * instance is assigned before loading, so every later call skips the null check body.
     */
    public static synchronized ClientIdentity getInstance() {
        if (instance == null) {
            instance = new ClientIdentity();

            Context ctx = AppContextHolder.getContext();
            DatabaseHelper database = new DatabaseHelper(ctx);
            try {
                String userId = UserPrefs.get(ctx).getUserId();
                String orgId = UserPrefs.get(ctx).getOrgId();

                instance.deviceToken = database.queryDeviceToken(userId, orgId);
                instance.deviceSerial = database.queryDeviceSerial(userId, orgId);

                // A null or empty stored serial is replaced by a hex timestamp. The token is kept
                // as read, even when it is empty.
                if (TextUtils.isEmpty(instance.deviceSerial)) {
                    instance.deviceSerial = generateShortTimestamp();
                }

                // Writing back persists a newly generated serial, so the next process start reads
                // the same serial instead of making another.
                database.saveIdentity(userId, orgId, instance.deviceToken, instance.deviceSerial);
            } finally {
                // Runs even if a query or the save throws, so the helper is closed on every path.
                database.close();
            }
        }
        return instance;
    }

    private void saveIdentity(Context ctx) {
        DatabaseHelper database = new DatabaseHelper(ctx);
        try {
            database.saveIdentity(
                    UserPrefs.get(ctx).getUserId(),
                    UserPrefs.get(ctx).getOrgId(),
                    deviceToken,
                    deviceSerial);
        } catch (Exception ignored) {
        } finally {
            database.close();
        }
    }

    private void setDeviceToken(String token) {
        this.deviceToken = token;
    }

    private String getDeviceToken() {
        return deviceToken;
    }

    private void setDeviceSerial(String serial) {
        this.deviceSerial = serial;
    }

    private String getDeviceSerial() {
        return deviceSerial;
    }

    private boolean isDeviceTokenEmpty() {
        return TextUtils.isEmpty(deviceToken);
    }

    private static void clearStoredIdentity() {
        Context ctx = AppContextHolder.getContext();
        String userId = UserPrefs.get(ctx).getUserId();
        String orgId = UserPrefs.get(ctx).getOrgId();

        DatabaseHelper database = new DatabaseHelper(ctx);
        SQLiteDatabase db = null;
        try {
            db = database.getWritableDatabase();
            // Blanks the stored token and serial first, then deletes the entry under the key built
            // from the user and org IDs. A failure in either step is swallowed.
            database.writeIdentity(db, userId, orgId, "", "");
            DatabaseHelper.deleteEntry(db, DatabaseHelper.buildIdentityKey(userId, orgId));
        } catch (Exception ignored) {
        } finally {
            // Closes the writable database obtained from the helper when it was opened; the helper
            // itself is closed afterwards, outside the try.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        database.close();
    }

    /**
     * Keeps at most the last 10 hex digits of the current time in milliseconds. For example,
     * 1700000000000 ms is 18bcfe56800, which has 11 digits, so the result is 8bcfe56800.
     */
    private static String generateShortTimestamp() {
        String hex = Long.toHexString(System.currentTimeMillis());
        int max = 10;
        return hex.length() > max ? hex.substring(hex.length() - max) : hex;
    }
}
