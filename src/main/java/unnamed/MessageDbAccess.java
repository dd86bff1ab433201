/*
 * Declares the operations on the cached push-message database: raw SQL queries that return a
 * Cursor, single inserts and batch inserts of MqttMessageCache rows (returning a list of Long),
 * and SQL execution calls that mostly report a boolean result.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.welbefen.kit.internal.common.bean.MqttMessageCache;

import java.util.List;

/**
 * Access to the cached push-message database.
 */
public interface MessageDbAccess {

    Cursor query(String rawSQL);

    boolean execSQLIgnoreError(List<String> sqlList);

    void close();

    Cursor rawQuery(String sql, String[] params);

    List<Long> insertMessages(String table, String nullColumnHack, List<MqttMessageCache> valueList);

    boolean insertOrUpdate(List<String[]> sqls);

    long insert(String table, String nullColumnHack, ContentValues valueList);

    boolean execSQL(String sql);

    boolean execSQLInBatch(List<String> sqls);
}
