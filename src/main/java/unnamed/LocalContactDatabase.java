/*
 * Shares one SQLiteOpenHelper among all instances through a static reference count guarded by
 * lock. Each constructor adds one, and release subtracts one per instance, closing and clearing
 * the helper when the count reaches zero. The helper opens a per-user file at version 1, and its
 * create and upgrade hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalContactDatabase {
    private static int refCount;
    private static LocalContactDatabase.DatabaseHelper helper;
    private static Object lock = new Object();
    public static String dbName = "LOCALCONTACT.db";
    private boolean open;

    public LocalContactDatabase(Context context, int userId) {
        synchronized (lock) {
            ++refCount;
            open = true;
            if (helper == null) {
                // The file name is set only when the helper is created, so userId 42 gives
                // "LOCALCONTACT_42.db". Later instances reuse that helper whatever userId they
                // pass.
                dbName = "LOCALCONTACT_" + userId + ".db";
                helper = new LocalContactDatabase.DatabaseHelper(context);
            }
        }
    }

    public void release() {
        // The open flag turns a second release, or the finalizer after an explicit release, into a
        // no-op for this instance.
        if (!open)
            return;
        synchronized (lock) {
            --refCount;
            open = false;
            if (refCount <= 0 && helper != null) {
                helper.close();
                helper = null;
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return helper.getReadableDatabase();
    }

    @Override
    protected void finalize() throws Throwable {

        if (open)
            release();
        super.finalize();

    }


    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, dbName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
