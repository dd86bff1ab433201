/*
 * Singleton SQLCipher open helper for a table caching message content. onCreate builds the table
 * and then replays the upgrade steps from version 0, so fresh installs and upgraded databases
 * share one path. onUpgrade applies each step listed after oldVersion inside a single transaction.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

public class MqttDbOpenHelper extends CipherSQLiteOpenHelper {

    private static volatile MqttDbOpenHelper instance = null;
    private int dbVersion;


    //升级步骤：2 添加 custom_id 字段，3 更改数据库密码
    private static Integer[] UPGRADE_STEPS = {0,1,2,3};

    private MqttDbOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        dbVersion = version;
    }

    /**
     * Only the first call's arguments are used; later calls return the same instance.
     */
    public static MqttDbOpenHelper getInstance(Context context, String packageName, int version) {
        if (instance == null) {
            synchronized (MqttDbOpenHelper.class) {
                if (instance == null) {
                    instance = new MqttDbOpenHelper(context, packageName, version);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE if exists mqtt_message_cache_list");
        db.execSQL("create table mqtt_message_cache_list (id INTEGER PRIMARY KEY AUTOINCREMENT,msg_content TEXT);");
        onUpgrade(db, 0, dbVersion);//0代表数据库是刚安装的
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();//开启事务
            int upStepVersion = 0;
            // Finds the index of oldVersion; if it is absent the index stays 0 and every step
            // after the first runs. newVersion is not consulted: oldVersion 2 runs only step 3,
            // and oldVersion 0 runs steps 2 and 3.
            for (int index = 0; index < UPGRADE_STEPS.length; index++) {
                if (UPGRADE_STEPS[index] == oldVersion) {
                    upStepVersion = index;
                    break;
                }
            }
            for (int i = upStepVersion + 1; i < UPGRADE_STEPS.length; i++) {
                switch (UPGRADE_STEPS[i]) {
                    case 2:
                        addCustomIdColumn(db);//添加 custom_id 字段
                        break;
                    case 3:
                        changeDbPassword(db);//更改数据库密码
                        break;
                }
            }
            db.setTransactionSuccessful();//标志事务完成
        } catch (Exception e) {
            // A failing step is logged, the transaction is left unmarked, and endTransaction then
            // rolls it back.
            MXLog.log("mxmessage", "[MqttDBOpenHelper][onUpgrade] update db error {} ", e);
        } finally {
            db.endTransaction();//结束事务
        }
    }

    private void addCustomIdColumn(SQLiteDatabase db) {
        // Errors here are swallowed so that later steps still run, for example when the column
        // already exists.
        try {
            db.execSQL("ALTER TABLE mqtt_message_cache_list ADD COLUMN custom_id TEXT");
        } catch (Exception e) {
            MXLog.log("mxmessage", "[MqttDBOpenHelper][onUpgrade] addCustomId error {} ", e);
        }
    }

    private void changeDbPassword(SQLiteDatabase db) {
        SQLCipherDbKeyHelper.changeDbPassword(context, db);
    }

}
