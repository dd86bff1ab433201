package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * Static access to the cached push-message database (MqttMessageDbAccess).
 */
public final class SqlDatabase {

    private SqlDatabase() {
    }

    /** Runs a query; the caller closes the cursor. Null when the database can't be opened. */
    public static Cursor rawQuery(Context context, String sql) {
        return MqttMessageDbAccess.getInstance(context).query(sql);
    }

    /** Runs one statement; false when it fails. */
    public static boolean execSQL(Context context, String sql) {
        return MqttMessageDbAccess.getInstance(context).execSQL(sql);
    }
}
