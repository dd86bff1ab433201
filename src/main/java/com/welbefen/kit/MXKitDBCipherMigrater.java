/*
 * The three public methods each point migrate at one old file under WBSysUtils.getDBfile, passing
 * the new database already open. migrate attaches that file as the schema plaintext and lists its
 * user tables. For each table it intersects the columns with those of main, copies the rows with
 * INSERT OR REPLACE, and then detaches in finally. Failures are logged, not thrown, so a caller
 * cannot tell from the call whether any rows were copied.
 */
package com.welbefen.kit;

import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies the rows of the old plain databases into their encrypted successors. Each table the two
 * have in common is copied over the columns they have in common; the callers delete the old file
 * afterwards.
 */
public class MXKitDBCipherMigrater {

    private static final String TAG = "MXKitDBCipherMigrater";

    public static void migratePreferenceDB(Context context, SQLiteDatabase db) {
        migrate(db, WBSysUtils.getDBfile("PREFERENCE.db"));
    }

    public static void migrateConversationDB(Context context, SQLiteDatabase db) {
        migrate(db, WBSysUtils.getDBfile("CONVERSATION.db"));
    }

    public static void migrateCacheDB(Context context, SQLiteDatabase db) {
        migrate(db, WBSysUtils.getDBfile("LOCALCACHE.db"));
    }

    /**
     * If the attach fails, the method returns before the copy loop and before DETACH, because
     * nothing is attached.
     */
    private static void migrate(SQLiteDatabase db, String oldPath) {
        try {
            db.execSQL("ATTACH DATABASE ? AS plaintext KEY ''", new Object[]{oldPath});
        } catch (Exception e) {
            MXLog.e(TAG, "[migrate] attach failed: " + oldPath, e);
            return;
        }
        try {
            // The catch is outside the loop, so an error on one table skips every table after it.
            for (String table : tables(db)) {
                List<String> columns = commonColumns(db, table);
                if (columns.isEmpty()) {
                    continue;
                }
                // Each name is quoted; for example, columns id and name become "id","name", and
                // the same string serves both the insert list and the select list.
                String list = "\"" + android.text.TextUtils.join("\",\"", columns) + "\"";
                // A row whose key clashes with one already in main replaces it. Columns in main
                // that are absent from the list take their defaults.
                db.execSQL("INSERT OR REPLACE INTO main.\"" + table + "\" (" + list + ") SELECT " + list
                        + " FROM plaintext.\"" + table + "\"");
            }
        } catch (Exception e) {
            MXLog.e(TAG, "[migrate] copy failed: " + oldPath, e);
        } finally {
            try {
                // Detaching in finally means the plaintext schema is not left attached after a
                // copy failure, which would make a later attach under the same name fail.
                db.execSQL("DETACH DATABASE plaintext");
            } catch (Exception e) {
                MXLog.e(TAG, "[migrate] detach failed", e);
            }
        }
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        // SQLite's internal sqlite_ tables and Android's android_metadata table are left out, so
        // only the app's own tables are copied.
        Cursor cursor = db.rawQuery("SELECT name FROM plaintext.sqlite_master WHERE type = ? AND name NOT LIKE ?"
                + " AND name != ?", new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    private static Set<String> columns(SQLiteDatabase db, String schema, String table) {
        Set<String> names = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA " + schema + ".table_info(\"" + table + "\")", new String[0]);
        try {
            int index = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private static List<String> commonColumns(SQLiteDatabase db, String table) {
        Set<String> newColumns = columns(db, "main", table);
        List<String> common = new ArrayList<>();
        // The order follows the old table's HashSet iteration, which is harmless because one list
        // feeds both sides of the insert.
        for (String column : columns(db, "plaintext", table)) {
            if (newColumns.contains(column)) {
                common.add(column);
            }
        }
        return common;
    }
}
