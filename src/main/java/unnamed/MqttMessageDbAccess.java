/*
 * Runs SQL against an encrypted SQLCipher message-cache database through one shared instance. Each
 * method opens a handle via getDatabase into the shared database field, works, then closes it with
 * closeDatabase. rawQuery is the exception: it leaves the handle open so the returned cursor stays
 * readable until close(). getInstance has to run first, since it stores the open helper that
 * getDatabase passes on.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A singleton that fetches the database from SQLCipherDbKeyHelper for each operation and closes it
 * afterwards, so no connection is kept between calls. Single-statement methods serialise on lock,
 * and transaction methods serialise on the one-permit semaphore. Only execSQLInBatch also holds
 * lock, so it waits for the single-statement methods.
 */
public class MqttMessageDbAccess implements MessageDbAccess {
    //数据库版本号
    public static final int DB_VERSION = 3;
    //数据库名称
    public static final String DB_NAME = "MQTT_PUSH_MSG_CIPHERED.db";
    //message表名
    public static final String TABLE_NAME = "mqtt_message_cache_list";

    /**
     * Static because getInstance replaces it on every call, before the instance check, with the
     * helper for DB_NAME at DB_VERSION; getDatabase uses whichever was stored last.
     */
    private static MqttDbOpenHelper dbHelper = null;
    /**
     * Overwritten by every call, so it holds the last handle opened; close() and closeDatabase act
     * on that one.
     */
    private SQLiteDatabase database;
    /**
     * Holds only the most recent cursor from rawQuery, for close() to close.
     */
    private Cursor cursor;

    /**
     * One permit, so only one transaction method runs at a time.
     */
    private Semaphore semaphore = new Semaphore(1);
    private AtomicInteger opCount = new AtomicInteger();


    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MqttMessageDbAccess instance = null;
    private Object lock = new Object();

    private MqttMessageDbAccess() {
        //使用单例模式创建

    }

    private SQLiteDatabase getDatabase(Context context) {
        MXLog.log("mxdebug", "[MqttMessageDbAccess][getDatabase]");
        return SQLCipherDbKeyHelper.getWritableDatabase(context, dbHelper, DB_NAME);

    }

    public static MqttMessageDbAccess getInstance(Context context) {
        dbHelper = MqttDbOpenHelper.getInstance(context, DB_NAME, DB_VERSION);
        if (instance == null) {
            synchronized (MqttMessageDbAccess.class) {
                if (instance == null) {
                    instance = new MqttMessageDbAccess();
                }
            }
        }
        return instance;
    }

    /**
     * 执行查询语句
     */
    @Override
    public Cursor query(String rawSQL) {
        // Runs with no bind arguments and returns null when no open database is available.
        return rawQuery(rawSQL, null);
    }

    /**
     * 完成一系列事务操作后执行，统一提交事务
     */
    @Override
    public boolean execSQLIgnoreError(List<String> sqlList) {
        // Each statement's failure is swallowed so the rest still run. Unless interrupted while
        // waiting, the transaction is committed and the method returns true.
        database = getDatabase(ContextProvider.getContext());
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            MXLog.log("mxmessage", "[execSQLIgnoreError] acquire Transaction error {} ",  e);
            // Restores the interrupt flag for callers and closes the handle opened above before
            // giving up.
            Thread.currentThread().interrupt();
            closeDatabase();
            return false;
        }
        try {
            database.beginTransaction();
            for (String createSql : sqlList) {
                try {
                    database.execSQL(createSql);
                } catch (Exception e) {}
            }
            // Marking success before endTransaction commits the batch; statements that threw do
            // not stop the commit.
            database.setTransactionSuccessful();
            database.endTransaction();
        } finally {
            semaphore.release();
            closeDatabase();
        }
        return true;
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
    }


    @Override
    public Cursor rawQuery(String sql, String[] params) {
        synchronized (lock) {
            Cursor result = null;
            database = getDatabase(ContextProvider.getContext());
            // Returns null rather than querying when getDatabase yields no open handle, so callers
            // must check for null.
            if (null == database || !database.isOpen()) {
                return result;
            }
            // Unlike the other methods, the database is not closed here, because the cursor still
            // reads from it after return.
            cursor = database.rawQuery(sql, params);
            result = cursor;
            return result;
        }
    }

    /**
     * 插入数据
     */
    @Override
    public List<Long> insertMessages(String table, String nullColumnHack, List<MqttMessageCache> valueList) {
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            List<Long> result = new ArrayList<>();
            try {
                // Null entries add no result, so the list matches only the non-null inputs: [a,
                // null, b] gives two ids.
                for (int index = 0; index < valueList.size(); index++) {
                    MqttMessageCache mqttMessageCache = valueList.get(index);
                    if (mqttMessageCache == null) continue;
                    String values = mqttMessageCache.getMsgContent();
                    String customId = mqttMessageCache.getMsgCustomId();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("msg_content", values);
                    contentValues.put("custom_id", customId);
                    // 0 is left in the result when insert throws, and the loop moves on.
                    long oneResult = 0;
                    MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] start insert DB, custom id is " + customId);
                    try {
                        oneResult = database.insert(table, nullColumnHack, contentValues);
                    } catch (Exception e) {
                        MXLog.log("mxmessage", "[MqttMessageDbAccess] insert error {} ", e);
                    }
                    MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] insert DB result is " + oneResult + ", custom id is " + customId);
                    result.add(oneResult);
                }
            } finally {
                closeDatabase();
            }
            return result;
        }

    }

    /**
     * Each entry holds a count query, an insert and an optional update. When the count's first
     * column reads 0 the insert runs; otherwise the update runs if present and non-empty, so count
     * 2 with a two-element entry runs nothing. Any exception skips setTransactionSuccessful, so
     * endTransaction rolls back every entry and false is returned.
     */
    @Override
    public boolean insertOrUpdate(List<String[]> sqls) {
        database = getDatabase(ContextProvider.getContext());
        boolean success = false;
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            closeDatabase();
            return false;
        }
        try {
            database.beginTransaction();
            for (String[] sqlArray : sqls) {
                String selectSQL = sqlArray[0];
                Cursor cursor = null;
                int rowCount = -1;
                try {
                    cursor = database.rawQuery(selectSQL, null);
                    cursor.moveToFirst();
                    rowCount = cursor.getInt(0);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (rowCount == 0) {// 数据库中没有数据
                    if (sqlArray[1] != null && sqlArray[1].length() > 0) {
                        database.execSQL(sqlArray[1]);
                    }
                } else {
                    if (sqlArray.length > 2) { //数据库中已经有了该数据
                        if (sqlArray[2] != null && sqlArray[2].length() > 0) {
                            database.execSQL(sqlArray[2]);
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            semaphore.release();
            closeDatabase();
        }
        return success;
    }

    /**
     * Returns 0 after logging when insert throws, and otherwise what SQLiteDatabase.insert
     * returns.
     */
    @Override
    public long insert(String table, String nullColumnHack, ContentValues valueList) {
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            long result = 0;
            try {
                result = database.insert(table, nullColumnHack, valueList);
            } catch (Exception e) {
                MXLog.log("mxmessage", "[MqttMessageDbAccess] insert error {} ", e);
            } finally {
                closeDatabase();
            }
            return result;
        }
    }

    private void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * 执行单个的SQL语句
     */
    @Override
    public boolean execSQL(String sql) {
        // True only when the statement ran without an exception; the handle is closed either way.
        boolean result = false;
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            try {
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
                result = false;
                MXLog.log("mxmessage", "[MqttMEssageDbAccess][execSQL] execSQL error {} ", e);
            } finally {
                closeDatabase();
            }
        }
        return result;
    }

    /**
     * 多线程批量执行sql时，调用此方法
     */
    @Override
    public boolean execSQLInBatch(List<String> sqls) {
        // Takes lock before the semaphore, so it also waits for the single-statement methods. On
        // interrupt it returns false before opening any database. One failing statement ends the
        // loop and rolls back all of them.
        synchronized (lock) {
            boolean success = false;
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            database = getDatabase(ContextProvider.getContext());
            try {
                database.beginTransaction();
                for (String rawsql : sqls) {
                    database.execSQL(rawsql);
                }
                database.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
            } finally {
                database.endTransaction();
                semaphore.release();
                closeDatabase();
            }
            return success;
        }
    }
}
