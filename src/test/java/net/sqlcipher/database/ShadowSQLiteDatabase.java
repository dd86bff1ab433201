/*
 * Robolectric shadow that runs SQLCipher's SQLiteDatabase on the framework's SQLite. Opening the
 * database creates a framework database, plain, at the same path, or in memory for ":memory:".
 * Every data, version and transaction call is then forwarded to plain, and each cursor is wrapped
 * so it has SQLCipher's type. Passwords and password changes are accepted but never applied. Apart
 * from close and isOpen, each method dereferences plain, so the database must be opened through
 * openDatabaseInternal first.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test shadow: SQLCipher's native library can't load on the JVM, so each database runs on the
 * framework's SQLite (which Robolectric runs) at the same path, unencrypted; keys and rekeys are
 * not applied.
 */
@Implements(SQLiteDatabase.class)
public class ShadowSQLiteDatabase {
    /**
     * The SQLCipher instance being shadowed, whose path is used and which is handed to the hook.
     */
    @RealObject private SQLiteDatabase realObject;
    /**
     * Null until open runs, and each shadowed instance holds its own.
     */
    private android.database.sqlite.SQLiteDatabase plain;

    /** A framework cursor as SQLCipher's cursor type (the framework wrapper already has getType). */
    static class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        /**
         * Each cursor call goes to the framework cursor, and implementing net.sqlcipher.Cursor
         * lets it be returned where SQLCipher's type is expected.
         */
        PlainCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    /**
     * Both loadLibs overloads do nothing, so no native library is loaded.
     */
    @Implementation
    protected static void loadLibs(Context context) {
    }

    @Implementation
    protected static void loadLibs(Context context, File workingDir) {
    }

    /**
     * The password is ignored in both overloads, so the file on disk is plain SQLite.
     */
    @Implementation
    protected void openDatabaseInternal(char[] password, SQLiteDatabaseHook hook) {
        open(hook);
    }

    @Implementation
    protected void openDatabaseInternal(byte[] password, SQLiteDatabaseHook hook) {
        open(hook);
    }

    private void open(SQLiteDatabaseHook hook) {
        String path = realObject.getPath();
        // ":memory:" gets a fresh in-memory database from create(null), and any other path is
        // opened or created as a file with no cursor factory.
        plain = ":memory:".equals(path) ? android.database.sqlite.SQLiteDatabase.create(null)
                : android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
        if (hook != null) {
            // The hook's postKey still runs against the real object, so any statements it issues
            // through that object are served by this shadow.
            hook.postKey(realObject);
        }
    }

    /**
     * This does nothing, because close() below releases the framework database.
     */
    @Implementation
    protected void dbclose() {
    }

    @Implementation
    protected void close() {
        // Calling close before open is harmless because of the null check.
        if (plain != null) plain.close();
    }

    @Implementation
    protected boolean isOpen() {
        // False both before open and after close.
        return plain != null && plain.isOpen();
    }

    @Implementation
    protected boolean isReadOnly() {
        return plain.isReadOnly();
    }

    @Implementation
    protected int getVersion() {
        return plain.getVersion();
    }

    @Implementation
    protected void setVersion(int version) {
        plain.setVersion(version);
    }

    /**
     * Both changePassword overloads do nothing, since nothing is encrypted to rekey.
     */
    @Implementation
    protected void changePassword(String password) {
    }

    @Implementation
    protected void changePassword(char[] password) {
    }

    @Implementation
    protected void execSQL(String sql) {
        plain.execSQL(sql);
    }

    @Implementation
    protected void rawExecSQL(String sql) {
        // rawExecSQL runs exactly like execSQL.
        plain.execSQL(sql);
    }

    @Implementation
    protected void execSQL(String sql, Object[] args) {
        plain.execSQL(sql, args);
    }

    @Implementation
    protected net.sqlcipher.Cursor rawQuery(String sql, String[] args) {
        return new PlainCursor(plain.rawQuery(sql, args));
    }

    @Implementation
    protected net.sqlcipher.Cursor rawQuery(String sql, Object[] args) {
        // Each argument becomes its String.valueOf form and null stays null, for example {42, "a"}
        // becomes {"42", "a"}.
        String[] strings = null;
        if (args != null) {
            strings = new String[args.length];
            for (int i = 0; i < args.length; i++) strings[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        // This goes through the String[] overload, which wraps the cursor.
        return rawQuery(sql, strings);
    }

    @Implementation
    protected net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return new PlainCursor(plain.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    @Implementation
    protected net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        // Both seven- and eight-argument forms pass distinct = false, and this one passes a null
        // limit, so the query has no LIMIT.
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    @Implementation
    protected net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Implementation
    protected long insert(String table, String nullColumnHack, ContentValues values) {
        // The framework returns the new row id, or -1 when the insert fails.
        return plain.insert(table, nullColumnHack, values);
    }

    @Implementation
    protected long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return plain.insertOrThrow(table, nullColumnHack, values);
    }

    @Implementation
    protected long replace(String table, String nullColumnHack, ContentValues values) {
        return plain.replace(table, nullColumnHack, values);
    }

    @Implementation
    protected long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflict) {
        return plain.insertWithOnConflict(table, nullColumnHack, values, conflict);
    }

    @Implementation
    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return plain.update(table, values, whereClause, whereArgs);
    }

    @Implementation
    protected int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
            int conflict) {
        return plain.updateWithOnConflict(table, values, whereClause, whereArgs, conflict);
    }

    @Implementation
    protected int delete(String table, String whereClause, String[] whereArgs) {
        return plain.delete(table, whereClause, whereArgs);
    }

    @Implementation
    protected void beginTransaction() {
        // Transactions nest by the framework's rules on plain.
        plain.beginTransaction();
    }

    @Implementation
    protected void beginTransactionNonExclusive() {
        plain.beginTransactionNonExclusive();
    }

    @Implementation
    protected void setTransactionSuccessful() {
        plain.setTransactionSuccessful();
    }

    @Implementation
    protected void endTransaction() {
        plain.endTransaction();
    }

    @Implementation
    protected boolean inTransaction() {
        return plain.inTransaction();
    }
}
