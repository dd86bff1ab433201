/*
 * Serializes reads and writes on the encrypted pan_store table behind one static lock, for both
 * the provider and direct callers. The first getInstance call gets the shared SQLCipher database
 * from DatabaseHelper and stores it in static fields that every later method uses, so getInstance
 * must run before any other method. The higher-level helpers limit their work to the current
 * user's identity id from MXCacheManager. They build on the basic update, delete and query
 * wrappers and re-enter the same lock.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseHelper;

public class PanStoreDatabase {
    /**
     * Guards initialization and every database call; Java monitors are re-entrant, so helpers that
     * call other locked methods while holding it do not deadlock.
     */
    private static Object           lock     = new Object();
    private static PanStoreDatabase instance = null;
    private static SQLiteDatabase   database;
    private static DatabaseHelper   helper;

    private PanStoreDatabase() {
    }

    /**
     * Lazily creates the singleton and opens the database; later calls return the existing
     * instance without using the Context.
     */
    public static PanStoreDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                instance = new PanStoreDatabase();
                helper = DatabaseHelper.getInstance(context);
                database = helper.getDatabase(context);
            }
        }
        return instance;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = 0;
        synchronized (lock) {

            result = database.update(table, values, whereClause, whereArgs);
        }
        return result;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int result = 0;
        synchronized (lock) {
            result = database.delete(table, whereClause, whereArgs);
        }
        return result;
    }

    /**
     * Returns the largest rs_mtime among the current identity's rows by sorting in descending
     * order and reading only the first row. It returns 0 when there is no user or identity, or no
     * matching row.
     */
    public long getLatestMtime() {
        long r = 0;
        synchronized (lock) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                String[] args = new String[] { String.valueOf(currentUser.getCurrentIdentity()
                    .getId()) };
                String q = "SELECT * FROM pan_store WHERE " + "current_user_id = ?"
                           + " ORDER BY rs_mtime DESC";
                Cursor cursor = query(q, args);
                try {
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return r;
                        }
                        long mtime = cursor.getLong(cursor.getColumnIndex("rs_mtime"));
                        cursor.close();
                        r = mtime;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return r;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        synchronized (lock) {
            return database.insert(table, nullColumnHack, values);
        }
    }

    /**
     * The lock covers only creating the cursor; the caller owns the returned cursor and must close
     * it.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        Cursor result = null;
        synchronized (lock) {
            result = database.rawQuery(sql, selectionArgs);
        }
        return result;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        Cursor result = null;
        synchronized (lock) {
            result = database.query(table, columns, selection, selectionArgs, null, null, orderBy);
        }
        return result;
    }

    /**
     * Deletes rows matching both the given user id and fid, so rows of other users with the same
     * fid stay.
     */
    public void removeFileEntry(int currentUserId, long rsId) {
        String whereClause = "current_user_id = ? and fid = ?";
        String[] whereArgs = new String[] { String.valueOf(currentUserId), String.valueOf(rsId) };
        delete("pan_store", whereClause, whereArgs);
    }

    /**
     * Deletes the entry whose fid is rsId, then walks the rows whose parent is rsId. A 'dir' child
     * recurses and a 'file' child is deleted directly, while rows of any other type are left in
     * place. For example, dir 5 holding file 7 and dir 9, with file 11 inside 9, removes 5, 7, 9
     * and 11. Nothing happens when there is no current user or identity.
     */
    public void removeDirRecursive(long rsId) {

        synchronized (lock) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                removeFileEntry(currentUser.getCurrentIdentity().getId(), rsId);
                String[] args = new String[] {
                        String.valueOf(currentUser.getCurrentIdentity().getId()),
                        String.valueOf(rsId) };
                String q = "SELECT * FROM pan_store WHERE " + "current_user_id = ? and parent = ?";
                Cursor cursor = null;
                try {
                    cursor = query(q, args);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String typeValue = cursor.getString(cursor
                                .getColumnIndex("type"));
                            if (TextUtils.equals(typeValue, "dir")) {
                                long id = cursor.getLong(cursor.getColumnIndex("fid"));
                                removeDirRecursive(id);
                            } else if (TextUtils.equals(typeValue, "file")) {
                                long id = cursor.getLong(cursor.getColumnIndex("fid"));
                                removeFileEntry(currentUser.getCurrentIdentity().getId(), id);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Sets exist_status to N on every row of the current identity whose upload status is
     * upload_complete. It returns without change when no user or identity is set.
     */
    public void markNotExist(String tableName) {
        synchronized (lock) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                return;
            }
            String[] args = new String[] {
                    String.valueOf(currentUser.getCurrentIdentity().getId()),
                    "upload_complete" };

            ContentValues values = new ContentValues();
            values.put("exist_status", "N");
            update(tableName, values, "current_user_id = ? and file_upload_status = ?", args);
        }
    }

    /**
     * Checks only for a row whose _id is 1, so a table whose rows all have other ids reports
     * false.
     */
    public boolean hasRows(String tableName) {
        synchronized (lock) {
            String[] columns = null;
            String selection = "_id = ?";
            String[] selectionArgs = new String[] { "1" };
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy,
                having, orderBy);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return false;
        }
    }
}
