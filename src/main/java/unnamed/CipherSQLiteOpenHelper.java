package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base of the app's encrypted database helpers: SQLCipher's open helper, opened with the key that
 * SQLCipherDbKeyHelper supplies.
 */
public abstract class CipherSQLiteOpenHelper extends SQLiteOpenHelper {

    protected Context context;
    /**
     * The dialog shown while an old database is migrated; the helpers dismiss it when done.
     */
    protected ProgressDialog mProgressDialog;

    public CipherSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }
}
