/*
 * Chooses passwords for SQLCipher databases and moves a database onto a newer key. The common key
 * is the ANDROID_ID setting plus the package name, hashed twice with Sha1Util.sha1 and cached per
 * logged-in user in preferences. getWritableDatabase and getReadableDatabase try that key first.
 * They then fall back to openWritableDatabase or openReadableDatabase, which try keys from
 * WBSysUtils and an empty key, and they call WBSysUtils.masterClear when every attempt fails. A
 * database opened with dbCipherKey or the empty key is rekeyed to newDBKey. changeDbPassword
 * rekeys an open database to the common key.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 生成数据库Key的 Helper
 */
public class SQLCipherDbKeyHelper {

    /**
     * Name of a file in the app's databases directory that openWritableDatabase deletes when no
     * candidate key opens the helper's database.
     */
    private static final String PREFERENCES_DB_NAME = "preferences_storage";

    /**
     * 生成DB Key，首先读取历史上的DB Key，上层使用，如果不存在生成，保存到preference文件内
     */
    public static String generateCommonDbKey(Context context) {
        // Starts empty, so if the settings lookup throws, only the package name is hashed; a null
        // result from the lookup would be concatenated as the text "null".
        String uniqueId = "";
        try {
            uniqueId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] device android_id {} ", encryptForLog(context, uniqueId));
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] get android exception {} ", e);
        }


        // A saved key is returned before any hashing, so the key stays stable once stored. With no
        // current user identity nothing is read or saved, and the hash is recomputed on each call.
        String commonDbKey = getCommonDbKeyFromPrefs(context);
        if (!TextUtils.isEmpty(commonDbKey)) {
            //直接使用
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] load db key from sp succeed {} ", encryptForLog(context, commonDbKey));
            return commonDbKey;
        }

        String appPackage = context.getPackageName();
        String data = uniqueId + appPackage;

        String sha1 = "";
        String sha2 = "";
        try {
            // The hash of the hash becomes the key and is saved immediately, so later calls for
            // the same user read it back from preferences.
            sha1 = Sha1Util.sha1(data);
            sha2 = Sha1Util.sha1(sha1);
            commonDbKey = sha2;
            //保存起来
            saveCommonDbKeyToPrefs(context, commonDbKey);
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] save SHA key to sp {} ", encryptForLog(context, commonDbKey));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] SHA processing error {} ", e);
            // On a hashing exception the empty string is returned and nothing is saved;
            // changeDbPassword checks for this empty result.
            commonDbKey = "";
        }
        return commonDbKey;
    }


    /**
     * Finds which key opens the given database file by trying newDBKey, runTimeDBKey,
     * runTimeDBKey2, dbCipherKey and then an empty key. It returns the key to use from then on, or
     * null when none of them opens the file.
     */
    public static String getHistoryDbKey(Context mContext, File dataBaseFile) {
        String dbCipherKey = WBSysUtils.getDBCipherKey(mContext);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> dbKey is {} ", encryptForLog(mContext, dbCipherKey));
        String newDBKey = WBSysUtils.getUniqueIdentifierByPre(mContext);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> newDBKey is {} ", encryptForLog(mContext, newDBKey));
        String runTimeDBKey = WBSysUtils.getUniqueIdentifier(mContext);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> runTimeDBKey is {} ", encryptForLog(mContext, runTimeDBKey));
        String runTimeDBKey2 = WBSysUtils.getUniqueIdentifierWithoutDeviceID(mContext);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> runTimeDBKey2 e is {} ", encryptForLog(mContext, runTimeDBKey2));

        String dbKeyRet = null;
        SQLiteDatabase database = null;
        //  detect new dbKey
        try {
            // A candidate counts as failed only when opening throws and leaves database null,
            // which moves the search to the next candidate.
            database = SQLiteDatabase.openOrCreateDatabase(dataBaseFile, newDBKey, null);
            dbKeyRet = newDBKey;
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] get newDBKey e is {} ", e);
            e.printStackTrace();
        }
        if (database == null) {
            try {
                // dbKeyRet is set before the attempt, so after a failure it briefly names a key
                // that did not work; later branches overwrite it.
                dbKeyRet = runTimeDBKey;
                database = SQLiteDatabase.openOrCreateDatabase(dataBaseFile, runTimeDBKey, null);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] success with new runTimeDBK");
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] get runTimeDBK e is {}", e);
                e.printStackTrace();
            }

        }
        if (database == null) {
            try {
                dbKeyRet = runTimeDBKey2;
                database = SQLiteDatabase.openOrCreateDatabase(dataBaseFile, runTimeDBKey2, null);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] success with new runTimeDBK2");
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] runTimeDBK2 e is {}", e);
                e.printStackTrace();
            }

        }
        if (database == null) {
            try {
                // If dbCipherKey fails too, the empty key is the last attempt before giving up
                // with null.
                dbKeyRet = dbCipherKey;
                database = SQLiteDatabase.openOrCreateDatabase(dataBaseFile, dbCipherKey, null);
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] DBK e is {}", e);
                e.printStackTrace();
            }

            if (database == null) {
                try {
                    database = SQLiteDatabase.openOrCreateDatabase(dataBaseFile, "", null);
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] success with empty success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (database != null) {
                    // A file opened with the empty key is rekeyed to newDBKey and closed, so
                    // newDBKey is the key reported back.
                    database.changePassword(newDBKey);
                    database.close();
                    dbKeyRet = newDBKey;
                } else {
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] Fail to open db file and delete old db!!!");
                    dbKeyRet = null;
                }
            } else {
                // The same move to newDBKey applies to a file opened with dbCipherKey.
                database.changePassword(newDBKey);
                database.close();
                dbKeyRet = newDBKey;
            }
        } else {
            // Files opened with newDBKey, runTimeDBKey or runTimeDBKey2 are closed unchanged, and
            // the key that worked is returned.
            database.close();
        }

        return dbKeyRet;
    }


    /**
     * Identifiers and keys are logged only after passing through MXAPI.encryptString with the
     * package name, so they do not appear in log lines in plain form.
     */
    public static String encryptForLog(Context context, String String) {
        return MXAPI.getInstance(context).encryptString("YOUR_LOG_ENCRYPTION_KEY", context.getPackageName(), String);
    }

    /**
     * Readable counterpart of openWritableDatabase with a shorter chain: newDBKey, then
     * dbCipherKey, then an empty key. runTimeDBKey and runTimeDBKey2 are not tried here.
     */
    public static SQLiteDatabase openReadableDatabase(Context context, SQLiteOpenHelper mHelper) {
        //第一步，先获取旧的key,用旧的再get一遍
        String dbCipherKey = WBSysUtils.getDBCipherKey(context);
        String newDBKey = WBSysUtils.getUniqueIdentifierByPre(context);

        SQLiteDatabase db = null;
        try {
            // If newDBKey works, the database is returned at once without any rekeying.
            db = mHelper.getReadableDatabase(newDBKey);//拿到可读的数据库
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db == null) {
            //重新使用旧的方法再来获取一遍试试
            try {
                db = mHelper.getReadableDatabase(dbCipherKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (db != null) {
                //拿到了，就先按照 可读 可写处理方式
                db.changePassword(newDBKey);
                return mHelper.getReadableDatabase(newDBKey);
            } else {
                //依旧拿去不到那么就拿空去试试
                try {
                    db = mHelper.getReadableDatabase("");
                    //拿到了，就先按照 可读 可写处理方式
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (db != null) {
                    //如果成功了，说明上次开数据库异常的判定有问题，就启用新的key
                    db.changePassword(newDBKey);
                    return mHelper.getReadableDatabase(newDBKey);
                }
                // All three keys failed; getReadableDatabase then calls masterClear.
                return null;
            }

        } else {
            return db;
        }
    }


    /**
     * Writable entry point: it tries the common key, then the openWritableDatabase chain, then
     * calls masterClear. dbName is used only in the log.
     */
    public static SQLiteDatabase getWritableDatabase(Context context, CipherSQLiteOpenHelper mHelper, String dbName) {

        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase] DB NAME {} ", dbName);
        SQLiteDatabase database = null;
        // When hashing failed the common key is empty, and the helper is then asked with an empty
        // password.
        String commonKey = SQLCipherDbKeyHelper.generateCommonDbKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase](DBKey) common key >>> {} ", encryptForLog(context, commonKey));
        try {
            // Any exception is logged and leaves database null, which triggers the fallback chain.
            database = mHelper.getWritableDatabase(commonKey);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase](DBKey-Error) error details >>> {} ", e);
        }

        if (database == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase](DBKey-Error) use common key error and retry old key to open!");
            database = openWritableDatabase(context, mHelper);
        }
        if (database == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase] master clear and recreate!");
            // masterClear runs, but the method still returns null, so callers must handle a null
            // database.
            WBSysUtils.masterClear(context);
        }
        return database;

    }

    /**
     * SQLCipher DB Key 需要改为新的Key
     */
    public static void changeDbPassword(Context context, SQLiteDatabase database) {
        if (database == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]db is empty and return!");
            return;
        }
        try {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]start");
            // The else and catch branches call generateCommonDbKey again and rekey to whatever it
            // returns at that moment. An exception thrown by that second changePassword is not
            // caught here.
            String key = SQLCipherDbKeyHelper.generateCommonDbKey(context);
            if (!TextUtils.isEmpty(key)) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword](DBKey-Upgrade) key >>> {} ", encryptForLog(context, key));
                database.changePassword(key);
            } else {

                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword](DBKey-Upgrade) drop new key and use old key");
                database.changePassword(SQLCipherDbKeyHelper.generateCommonDbKey(context));
            }
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]success!!!");
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]end");
        } catch (Exception e) {

            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword](DBKey-Error) use old key");
            database.changePassword(SQLCipherDbKeyHelper.generateCommonDbKey(context));
        }
    }

    /**
     * Keys are stored under the login name and read only when a current user with a current
     * identity exists. Otherwise null is returned, which TextUtils.isEmpty treats as no saved key.
     */
    private static String getCommonDbKeyFromPrefs(Context context) {

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        String identify = null;
        if (account != null && account.getCurrentIdentity() != null) {
            return MXSharePreferenceEngine.getCommonDbKey(context, account.getLogin_name());
        }
        return identify;
    }


    /**
     * Saving is skipped without notice when there is no user identity, matching the lookup rule
     * above.
     */
    private static void saveCommonDbKeyToPrefs(Context context, String commonKey) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            MXSharePreferenceEngine.saveCommonDbKey(context, account.getLogin_name(), commonKey);
        }

    }

    /**
     * Tries newDBKey, runTimeDBKey, runTimeDBKey2, dbCipherKey and then an empty key through the
     * helper. Only a success with dbCipherKey or the empty key rekeys the database to newDBKey and
     * reopens it.
     */
    public static SQLiteDatabase openWritableDatabase(Context context, SQLiteOpenHelper mHelper) {
        SQLiteDatabase database = null;
        String dbKey = WBSysUtils.getDBCipherKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> dbKey is {} ", encryptForLog(context, dbKey));
        String newDBKey = WBSysUtils.getUniqueIdentifierByPre(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> newDBKey is {} ", encryptForLog(context, newDBKey));
        String runTimeDBKey = WBSysUtils.getUniqueIdentifier(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> runTimeDBKey is {} ", encryptForLog(context, runTimeDBKey));
        String runTimeDBKey2 = WBSysUtils.getUniqueIdentifierWithoutDeviceID(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> runTimeDBKey2 e is {} ", encryptForLog(context, runTimeDBKey2));

        try {
            // Each attempt assigns database only on success, so after a throw it stays null and
            // the next key is tried.
            database = mHelper.getWritableDatabase(newDBKey);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]newDBK e is {}", e);
            e.printStackTrace();
        }
        if (database == null) {
            try {
                database = mHelper.getWritableDatabase(runTimeDBKey);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] success with new runTimeDBK");
            } catch (Exception e) {
                MXLog.log("mxdebug", "SQLCipherDbKeyHelper [guessOldWritableDatabase]runTimeDBK e is {}", e);
                e.printStackTrace();
            }
        }
        if (database == null) {
            try {
                database = mHelper.getWritableDatabase(runTimeDBKey2);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] success with new runTimeDBK2");
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]runTimeDBK2 e is {}", e);
                e.printStackTrace();
            }
        }

        if (database == null) {
            try {
                database = mHelper.getWritableDatabase(dbKey);
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]DBK e is {}", e);
                e.printStackTrace();
            }

            if (database == null) {
                try {
                    database = mHelper.getWritableDatabase("");
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] success with empty success");
                    //拿到了，就先按照 可读 可写处理方式
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (database != null) {
                    //如果成功了，说明上次开数据库异常的判定有问题，就启用新的key
                    database.changePassword(newDBKey);
                    // Reopening with newDBKey hands back a database opened under the key it has
                    // just been changed to.
                    return mHelper.getWritableDatabase(newDBKey);
                }
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]Fail!!");
                try {
                    // When nothing opens, the file named by PREFERENCES_DB_NAME in the databases
                    // directory beside the files directory is deleted, and then null is returned.
                    File preferenceStorageFile = new File(context.getFilesDir().getParent()
                            + File.separator + "databases" + File.separator + PREFERENCES_DB_NAME);
                    if (preferenceStorageFile.exists()) {
                        preferenceStorageFile.delete();
                    }
                } catch (Exception e) {
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]delete preference_storage db failed!");
                }

                return null;
            } else {
                database.changePassword(newDBKey);
                return mHelper.getWritableDatabase(newDBKey);
            }
        } else {
            return database;
        }
    }

    /**
     * Readable entry point: it tries the common key, then openReadableDatabase, then calls
     * masterClear. It returns null if every step failed.
     */
    public static SQLiteDatabase getReadableDatabase(Context context, CipherSQLiteOpenHelper mHelper, String dbName) {

        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase] DB NAME {} ", dbName);
        SQLiteDatabase database = null;
        String commonKey = SQLCipherDbKeyHelper.generateCommonDbKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase](DBKey) key >>> {} ", encryptForLog(context, commonKey));
        try {
            database = mHelper.getReadableDatabase(commonKey);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase](DBKey-Error) error details >>> {} ", e);
        }

        if (database == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase](DBKey-Error) use common key error!!!");
            database = openReadableDatabase(context, mHelper);
        }

        if (database == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase] master clear and recreate!");
            WBSysUtils.masterClear(context);
        }
        return database;

    }
}
