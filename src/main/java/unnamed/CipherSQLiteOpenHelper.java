package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base of the app's encrypted database helpers: SQLCipher's open helper, opened with the key that
 * SQLCipherDbKeyHelper supplies.
 */
public abstract class CipherSQLiteOpenHelper extends SQLiteOpenHelper {

    public CipherSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
