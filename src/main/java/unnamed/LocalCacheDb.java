/*
 * Keeps a SQLCipher-backed cache database of persons, read news ids, events, screenshots and skin
 * themes behind one static helper shared by every LocalCacheDb instance. Each instance counts as
 * one reference: the constructor adds it, getDatabase opens the file through SQLCipherDbKeyHelper,
 * and the last release closes the helper. When the file is first created, the helper builds the
 * base tables and replays every upgrade step listed in VERSIONS. It then migrates old data, either
 * from LOCALCACHE.db or from serialized person objects. On later version changes, onUpgrade runs
 * only the steps after the stored version.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import net.sqlcipher.database.SQLiteDatabase;

// 本地缓存，用于缓存一些简单数据和打点信息
public class LocalCacheDb {

  public static final String CACHE_DB_FILE_NAME = "LOCALCACHE_CIPHERED.db";  //Cache加密数据库

  private static final String PERSON_LIST_TABLE = "cache_person_list";

  public static final String NEWS_READ_TABLE = "news_read";

  public static final String EVENTS_TABLE = "mx_events_list";

  public static final String SCREENSHOT_TABLE = "cache_screenshot_file";

  /**
   * Created once, from the Context given to the first constructor, and reused by every later
   * instance.
   */
  private static CacheDbHelper dbHelper;

  /**
   * Number of instances that have not released yet; it is changed only under lock, together with
   * creating and closing dbHelper.
   */
  private static int refCount = 0;
  private static Object lock = new Object();

  /**
   * Per-instance flag, so release, whether called directly or from finalize, decrements refCount
   * at most once for this instance.
   */
  private boolean opened = false;
  public static final int DB_VERSION = 84000000;
  /**
   * Ordered upgrade path: onUpgrade finds the stored version here and runs the step for each later
   * entry. A new step therefore needs its version appended in order plus a matching case; entries
   * 0 and 1 have no step.
   */
  private static Integer[] VERSIONS = { 0, 1, 2, 3, 68200001,
      68200002, 68200003, 68200004, 68200005, 82000000, DB_VERSION };

  /**
   * open accessor, take a Context as parameter cause DB need Context to create
   * or open.
   * 
   * @param context
   */
  public LocalCacheDb(Context context){
    synchronized (lock) {
      refCount++;
      opened = true;
      // Contexts passed to later constructors are ignored once the helper exists.
      if (dbHelper == null)
        dbHelper = new CacheDbHelper(context);
    }
  }

  static Integer[] getVersions() {
    return VERSIONS;
  }

  /**
   * Opening goes through SQLCipherDbKeyHelper with the shared helper and the cipher file name, not
   * through the helper directly.
   */
  public SQLiteDatabase getDatabase(Context context) {
    return SQLCipherDbKeyHelper.getWritableDatabase(context, dbHelper, CACHE_DB_FILE_NAME);
  }

  public void release() {
    if (!opened)
      return;

    synchronized (lock) {
      refCount--;
      opened = false;

      // The helper closes only when the last outstanding instance releases; the <= test also
      // covers a count that has gone below zero.
      if (refCount <= 0) {
        if (dbHelper != null)
          dbHelper.close();
      }

    }
  }

  @Override
  protected void finalize() throws Throwable {
    // An instance its owner never released still gives back its reference when it is collected.
    if (opened) {
      release();
    }

    super.finalize();
  }

  private static class CacheDbHelper extends CipherSQLiteOpenHelper {

    public CacheDbHelper(Context context) {
      super(context, CACHE_DB_FILE_NAME, null, LocalCacheDb.DB_VERSION);
    }

    private void addIsActiveColumn(SQLiteDatabase db) {
      try {
        db.execSQL("ALTER TABLE  " + PERSON_LIST_TABLE
            + " ADD COLUMN is_active INTEGER not NULL DEFAULT 1");
      } finally {
        // There is no catch, so a failing ALTER, such as when is_active already exists, leaves
        // onUpgrade's loop and skips every later step. The log line is written whether or not the
        // ALTER succeeded.
        HttpLogger.logText("CachePerson", PERSON_LIST_TABLE + " add is_active column");
      }

    }

    private void changeDbPassword(SQLiteDatabase db) {
      // Uses the helper's inherited context and runs inside onUpgrade's transaction at step
      // 68200002.
      SQLCipherDbKeyHelper.changeDbPassword(context, db);
    }

    private void doDBMigrate(SQLiteDatabase db) {
      // Only one migration source is used: an existing LOCALCACHE.db is copied in and deleted
      // afterwards, and the inherited progress dialog is dismissed if it is showing.
      if (WBSysUtils.checkDBExists("LOCALCACHE.db")) {
        MXKitDBCipherMigrater.migrateCacheDB(context, db);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
        }
        WBSysUtils.clearDBFile("LOCALCACHE.db");
      } else {
        // 旧的缓存数据库不存在时，从序列化对象迁移人员数据
        migratePersons(db, context);
      }
    }

    private void createEventsTable(SQLiteDatabase db) {
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
            + EVENTS_TABLE
            + " ("
            + "id INTEGER PRIMARY KEY, "
            // 事件本身所附带的属性
            + "version TEXT, " + "scenario_id TEXT, " + "event_group INTEGER, "
            + "event_id TEXT, " + "event_start_time TEXT, " + "event_end_time TEXT, "
            // 事件发生的环境
            + "used_time TEXT, " + "user TEXT, " + "product TEXT, "
            // 事件发生的网络状态
            + "network TEXT, "
            // 事件源自哪里，是截屏，还是...
            + "event_source TEXT, "
            // 事件本身的数据
            + "event_data TEXT, " + "coordinate TEXT)");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void addDeptColumns(SQLiteDatabase db) {
      // Separate try blocks, so dept_code is still added when dept_id already exists and its ALTER
      // fails; persons without a department read -999.
      try {
        db.execSQL("ALTER TABLE  " + PERSON_LIST_TABLE
            + " ADD COLUMN dept_id INTEGER not NULL DEFAULT -999");
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        db.execSQL("ALTER TABLE " + PERSON_LIST_TABLE + " ADD COLUMN dept_code TEXT");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void addTitleColumn(SQLiteDatabase db) {
      try {
        db.execSQL("ALTER TABLE  " + PERSON_LIST_TABLE + " ADD COLUMN title TEXT");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void addRoleCodeColumn(SQLiteDatabase db) {
      try {
        db.execSQL("ALTER TABLE  " + PERSON_LIST_TABLE
            + " ADD COLUMN role_code INTEGER not NULL DEFAULT 0");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void addScreenshotColumns(SQLiteDatabase db) {
      // All four ALTERs share one try: if reupload_times already exists, the first statement fails
      // and the other three columns are skipped too.
      try {
        db.execSQL("ALTER TABLE  " + SCREENSHOT_TABLE + " ADD COLUMN reupload_times INTEGER");
        db.execSQL("ALTER TABLE  " + SCREENSHOT_TABLE + " ADD COLUMN absolute_path TEXT");
        db.execSQL("ALTER TABLE  " + SCREENSHOT_TABLE + " ADD COLUMN uploaded_file_id TEXT");
        db.execSQL("ALTER TABLE  " + SCREENSHOT_TABLE + " ADD COLUMN is_audited TEXT");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void createScreenshotTable(SQLiteDatabase db) {
      try {
        // There is no IF NOT EXISTS, so replaying step 68200004 after onCreate fails here and the
        // error is only printed.
        db.execSQL("CREATE TABLE " + SCREENSHOT_TABLE + " (" + "unique_key TEXT PRIMARY KEY, "
                       + "action_location TEXT, "
                       + "screenshot_at TEXT, "
                       + "app_name TEXT, "
                       + "current_user_id INTEGER, "
                       + "EXT_3 TEXT, "
                       + "EXT_4 TEXT, "
                       + "EXT_5 TEXT)");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    private void createNewsReadTable(SQLiteDatabase db) {
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_READ_TABLE + " (news_id TEXT PRIMARY KEY)");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void createSkinThemesTable(SQLiteDatabase db) {
      try {
        db.execSQL("CREATE TABLE change_skin_themes ("
                       + "themes_id TEXT PRIMARY KEY, "
                       + "name TEXT, "
                       + "description TEXT, "
                       + "source_pkg_android TEXT, "
                       + "uuid TEXT, "
                       + "cover_image TEXT, "
                       + "timestamp TEXT, "
                       + "used INTEGER, "
                       + "preview_images TEXT, "
                       + "EXT_3 TEXT, "
                       + "EXT_4 TEXT, "
                       + "EXT_5 TEXT, "
                       + "role_code INTEGER, "
                       + "current_user_id INTEGER, "
                       + "type INTEGER)");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void addDeptNameColumns(SQLiteDatabase db) {
      try {
        // On the onCreate path both columns already exist, so the first ALTER fails and only the
        // log line results.
        db.execSQL("ALTER TABLE " + PERSON_LIST_TABLE + " ADD COLUMN dept_name TEXT");
        db.execSQL("ALTER TABLE " + PERSON_LIST_TABLE + " ADD COLUMN dept_full_name TEXT");
      } catch (Exception e) {
        Log.e("CacheDbAccess", "add cache person list upgrade error!");
      }
    }

    private void addSkinThemeColumns(SQLiteDatabase db) {
      try {
        // On the onCreate path createSkinThemesTable already made both columns, so this step only
        // logs an error.
        db.execSQL("ALTER TABLE change_skin_themes ADD COLUMN current_user_id INTEGER");
        db.execSQL("ALTER TABLE change_skin_themes ADD COLUMN type INTEGER");
      } catch (Exception e) {
        Log.e("CacheDbAccess", "add cache person list upgrade error!");
      }
    }

    public void migratePersons(SQLiteDatabase db, Context context) {
      // 处理persons
      @SuppressWarnings("unchecked") HashMap<Integer, WBPersonPO> persons = (HashMap<Integer, WBPersonPO>) WBSysUtils
                                                                                .readObj("persons");
      // A missing or empty store skips copying but still falls through to deleting the stored
      // objects and setting init_flag.
      if (persons != null && !persons.isEmpty()) {
        Iterator<Entry<Integer, WBPersonPO>> iterator = persons.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry<Integer, WBPersonPO> entry = iterator.next();
          WBPersonPO person = entry.getValue();
          // Entries with a null person, an id of 0 or below, or a null or empty name are dropped
          // without notice.
          if (person != null
              && person.getId() > 0
              && (person.getName() != null && !"".equals(person.getName()))) {
            copyPerson(db, person);
          }
        }
      }
      // Both stores are deleted after the loop even if some savePerson calls failed, so the copy
      // is never retried.
      WBSysUtils.deleteObj("persons");
      WBSysUtils.deleteObj("relate_persons");
      markInitialized(db);
    }

    @SuppressWarnings("deprecation")
    public void copyPerson(SQLiteDatabase db, WBPersonPO source) {
      CachePerson cachePerson = new CachePerson();
      cachePerson.setPersonID(source.getId());
      cachePerson.setName(source.getName());
      cachePerson.setPinyin(source.getPinyin());
      cachePerson.setShort_pinyin(source.getShort_pinyin());
      cachePerson.setAvatar_url(source.getAvatar_urlForDB());
      cachePerson.setLogin_name(source.getLogin_name());
      cachePerson.setActived(source.isActived());
      savePerson(db, cachePerson);
    }

    public void savePerson(SQLiteDatabase db, CachePerson person) {
      // create or update to cache
      MXPersonCacheHolder.getInstance().putCachePerson(person);
      String login_name = person.getLogin_name();
      int role_code = person.getRole_code();
      try {
        // A conflict on the unique person_id index makes SQLite delete the old row and insert a
        // new one. Columns not listed here, such as title, dept_name or dept_id, return to their
        // defaults, and id takes a new value.
        db
            .execSQL(
                "INSERT OR REPLACE INTO " + PERSON_LIST_TABLE
                    + " (person_id, name, pinyin, short_pinyin, avatar_url, login_name, role_code, is_active) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { person.getPersonID(), person.getName(), person.getPinyin(),
                    person.getShort_pinyin(), person.getAvatarUrlForDB(), login_name, role_code,
                    person.isActived() ? 1 : 0 });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void markInitialized(SQLiteDatabase db) {
      try {
        // init_flag has no key or unique column, so REPLACE never finds a conflict and each call
        // adds one more row with is_init 1.
        db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * The person table, its index and init_flag must exist before doDBMigrate writes into them,
     * and doDBMigrate runs after onUpgrade so every column it writes already exists.
     * onUpgrade runs every step from version 1, so most steps repeat work done here
     * and rely on IF NOT EXISTS or caught exceptions. Only is_active, title, the dept columns, the
     * screenshot extra columns and the rekey are new.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      // 创建缓存人的表
      db
          .execSQL("CREATE TABLE " + PERSON_LIST_TABLE
              + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              // 用户的id
                       "person_id INTEGER, " +
                       // 用户的姓名
                       "name TEXT, " +
                       // 用户姓名的拼音
                       "pinyin TEXT, " +
                       // 用户姓名的缩写
                       "short_pinyin TEXT, " +
                       // 用户的头像
                       "avatar_url TEXT, " +
                       // 用户的登陆名
                       "login_name TEXT, " +
                       // 扩展字段
                       "EXT_1 TEXT, " +
                       "EXT_2 TEXT, " +
                       "EXT_3 TEXT, " +
                       "EXT_4 TEXT, " +
                       "EXT_5 TEXT, " +
                       "dept_name TEXT, " +
                       "dept_full_name TEXT, " +
                       "role_code INTEGER" +
                       ")");

      // 按person_id建立唯一索引
      db.execSQL("CREATE UNIQUE INDEX c_p_id_key ON " + PERSON_LIST_TABLE + "(person_id)");

      // 初始化表
      db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");

      // These four helpers catch their own errors, so a failure here does not stop onCreate,
      // unlike the person table and init_flag statements above.
      createSkinThemesTable(db);

      createNewsReadTable(db);

      createScreenshotTable(db);

      createEventsTable(db);

      // 根据上面的数据库升级方法进行数据升级
      onUpgrade(db, 0, DB_VERSION);

      doDBMigrate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
      // One transaction wraps all steps of this call, so a thrown step also undoes the steps
      // before it.
      db.beginTransaction();
      try {
        // 寻找需要从第几个版本开始升级，找不到旧版本时从头开始
        int index = 0;
        // Example: oldVersion 68200003 is found at position 6, so steps 68200004, 68200005,
        // 82000000 and 84000000 run. onCreate's call with 0 matches position 0 and runs every step
        // from version 1.
        for (int position = 0; position < getVersions().length; position++) {
          if (getVersions()[position] == oldVersion) {
            index = position;
            break;
          }
        }

        // 执行升级
        for (int i = index + 1; i < getVersions().length; i++) {
          // Case order in the switch does not matter; steps always run in VERSIONS order, and
          // version 1 has no case.
          switch (getVersions()[i]) {
            case 68200001:
              createSkinThemesTable(db);
              addDeptNameColumns(db);
              addSkinThemeColumns(db);
              break;
            case 0x00000002:
              addRoleCodeColumn(db);
              break;
            case 0x00000003:
              addIsActiveColumn(db);
              break;
            case 68200002:
              changeDbPassword(db);
              break;
            case 68200003:
              createNewsReadTable(db);
              break;
            case 68200004:
              createScreenshotTable(db);
              break;
            case 68200005:
              createEventsTable(db);
              break;
            case 82000000:
              addTitleColumn(db);
              addDeptColumns(db);
              break;
            // This label follows the constant, so raising DB_VERSION moves the screenshot-column
            // step to the new version unless it is given its own literal.
            case DB_VERSION:
              addScreenshotColumns(db);
              break;
          }
        }
        db.setTransactionSuccessful();
      } catch (Exception ex) {
        // Ending the step's transaction unsuccessfully rolls back the helper's own transaction
        // too, so the new version is not recorded and the steps run again on the next open.
        ex.printStackTrace();
      } finally {
        db.endTransaction();
      }
    }

  }
}
