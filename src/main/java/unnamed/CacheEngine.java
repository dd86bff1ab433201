package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.bean.SkinMessageBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton over the SQLCipher database "LOCALCACHE_CIPHERED.db", holding persons, read-news
 * marks, skins, screenshots and events. Person, news and event methods synchronize on lock, while
 * skin and screenshot methods synchronize on the instance. These are two different monitors.
 */
public class CacheEngine {

    private static Context appContext;
    private static CacheEngine instance;

    private static final String personTable = "cache_person_list";
    private static final String skinTable = "change_skin_themes";
    private static final String screenshotTable = "cache_screenshot_file";

    // Event analyse table

    private static final String eventTable = "mx_events_list";

    private static LocalCacheDb dbHelper;
    private static SQLiteDatabase database;

    private final Object lock = new Object();

    /**
     * Readers check only that the database file exists. When it is absent they return empty, null
     * or false without touching the database.
     */
    private boolean isDbMissing() {
        return !WBSysUtils.checkDBExists("LOCALCACHE_CIPHERED.db");
    }

    private CacheEngine() {
    }

    /**
     * appContext is replaced on every call. The helper and database are opened only when no
     * instance exists, which is the first call or the first call after release().
     */
    public static CacheEngine getInstance(Context context) {
        appContext = context.getApplicationContext();
        synchronized (CacheEngine.class) {
            if (instance == null) {
                instance = new CacheEngine();
                dbHelper = new LocalCacheDb(appContext);
                database = dbHelper.getDatabase(appContext);
                try {
                    database.execSQL("PRAGMA synchronous = OFF");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return instance;
    }

    public void loadAllPersons() {
        // Persons are added to the memory cache one by one, and the init flag is saved only after
        // every row has been read.
        if (isDbMissing()) return;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + personTable, null);
                while (cursor.moveToNext()) {
                    CachePerson person = new CachePerson();
                    readPerson(person, cursor);
                    MXPersonCacheHolder.getInstance().putCachePerson(person);
                }
                MXPersonCacheHolder.getInstance().saveInitFlag();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        }
    }

    public void markInitFlag() {
        synchronized (lock) {
            try {
                Object[] args = new Object[]{};
                // Unlike most methods, this one runs without the file-existence check. Errors are
                // only logged.
                database.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", args);
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.log("mxdebug", "MXCacheEngine [writeSQLToOpenDB]Exception:" + e.getMessage());
            }
        }
    }

    public void markNewsRead(int personId, int newsId) {
        if (isDbMissing()) return;
        synchronized (lock) {
            try {
                // The key joins both ids with an underscore, so person 12 and news 345 give
                // "12_345". hasNewsRead must build the same string to find the row.
                String[] args = new String[]{personId + "_" + newsId};
                // OR REPLACE makes a repeated mark replace the row instead of failing on a
                // uniqueness conflict.
                database.execSQL("INSERT OR REPLACE INTO news_read (news_id) VALUES (?)", args);
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.log("mxdebug", "MXCacheEngine [writeSQLToOpenDB]Exception:" + e.getMessage());
            }
        }
    }

    public void clearNewsRead() {
        if (isDbMissing()) return;
        synchronized (lock) {
            try {
                String sql = "DELETE FROM news_read";
                database.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasNewsRead(int personId, int newsId) {
        if (isDbMissing()) return false;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                String args[] = new String[]{personId + "_" + newsId};
                cursor = database.rawQuery("SELECT * FROM news_read WHERE news_id = ?", args);
                // Any matching row means read. A query error falls through to false.
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return false;
        }
    }

    public List<String> getReadNewsIds() {
        List<String> result = new ArrayList<>();
        if (isDbMissing()) return result;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM news_read", new String[]{});
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        // The values returned are the combined "personId_newsId" keys, not bare
                        // news ids.
                        result.add(cursor.getString(cursor.getColumnIndex("news_id")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    private void readPerson(CachePerson cachePerson, Cursor cursor) {
        cachePerson.setPersonID(cursor.getInt(cursor.getColumnIndex("person_id")));
        cachePerson.setName(cursor.getString(cursor.getColumnIndex("name")));
        cachePerson.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        cachePerson.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        cachePerson.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        cachePerson.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
        cachePerson.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        //账号是否为激活状态
        cachePerson.setActived(cursor.getInt(cursor.getColumnIndex("is_active")) != 0);
        // Column EXT_1 holds the ornament URL.
        cachePerson.setOrnament_url(cursor.getString(cursor.getColumnIndex("EXT_1")));
        cachePerson.setTitle(cursor.getString(cursor.getColumnIndex("title")));

        cachePerson.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
        cachePerson.setDept_code(cursor.getString(cursor.getColumnIndex("dept_code")));
        cachePerson.setDept_name(cursor.getString(cursor.getColumnIndex("dept_name")));
        cachePerson.setDept_full_name(cursor.getString(cursor.getColumnIndex("dept_full_name")));
    }

    private void fillPersonValues(CachePerson person, ContentValues values) {
        values.put("person_id", person.getPersonID());
        values.put("name", person.getName());
        values.put("pinyin", person.getPinyin());
        values.put("short_pinyin", person.getShort_pinyin());
        // Stores the avatar in its database form. readPerson hands that stored value back through
        // setAvatar_url.
        values.put("avatar_url", person.getAvatarUrlForDB());
        values.put("login_name", person.getLogin_name());
        values.put("role_code", person.getRole_code());
        //账号是否为激活状态
        values.put("is_active", person.isActived() ? 1 : 0);
        values.put("EXT_1", person.getOrnament_url());

        values.put("dept_id", person.getDept_id());
        values.put("dept_code", person.getDept_code());
        values.put("dept_full_name", person.getDept_full_name());
        values.put("dept_name", person.getDept_name());
        values.put("title", person.getTitle());
    }

    /**
     * skin
     *
     * @param skinMessageBean
     * @param userId
     */
    public void saveSkinMessage(SkinMessageBean skinMessageBean, int userId) {
            String sql = "INSERT OR REPLACE INTO " + skinTable + " (themes_id, name, description, source_pkg_android, uuid," +
                    " cover_image, timestamp, used, preview_images, current_user_id, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            String[] args = new String[]{
                    skinMessageBean.getThemesId(),
                    skinMessageBean.getName(),
                    skinMessageBean.getDescription(),
                    skinMessageBean.getSourcePkgAndroid(),
                    skinMessageBean.getUuid(),
                    skinMessageBean.getCoverImage(),
                    skinMessageBean.getTimestamp(),
                    String.valueOf(skinMessageBean.isUsed() ? 1 : 0),
                    skinMessageBean.getPreviewImages(),
                    String.valueOf(userId),
                    String.valueOf(skinMessageBean.getType())};
            database.execSQL(sql, args);
    }

    public SkinMessageBean getSkinMessage(String themesId) {
        SkinMessageBean skinMessageBean = null;
        if (isDbMissing()) return skinMessageBean;
        synchronized (instance) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + skinTable + " WHERE themes_id = ?", new String[]{themesId});
                // If several rows share the themes_id, the last one read wins. No match returns
                // null.
                while (cursor.moveToNext()) {
                    skinMessageBean = new SkinMessageBean();
                    readSkinMessage(skinMessageBean, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return skinMessageBean;
        }
    }

    private void readSkinMessage(SkinMessageBean skinMessageBean, Cursor cursor) {
        skinMessageBean.setThemesId(cursor.getString(cursor.getColumnIndex("themes_id")));
        skinMessageBean.setName(cursor.getString(cursor.getColumnIndex("name")));
        skinMessageBean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        int usedFlag = cursor.getInt(cursor.getColumnIndex("used"));
        // Only 1 counts as used; any other value, including null, reads as unused.
        if (usedFlag == 1) {
            skinMessageBean.setUsed(true);
        } else {
            skinMessageBean.setUsed(false);
        }
        skinMessageBean.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
        skinMessageBean.setPreviewImages(cursor.getString(cursor.getColumnIndex("preview_images")));
        skinMessageBean.setSourcePkgAndroid(cursor.getString(cursor.getColumnIndex("source_pkg_android")));
        skinMessageBean.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        skinMessageBean.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        skinMessageBean.setType(cursor.getInt(cursor.getColumnIndex("type")));

    }

    /**
     * save screen shot
     *
     * @param screenShotBean
     */
    public void saveScreenShot(ScreenShotBean screenShotBean, String time, int userId) {

        synchronized (instance) {
            try {
                Log.e("MXCacheEngine", "[savePreferenceValue]mDatabase:" + database);
                String sql = "INSERT OR REPLACE INTO " + screenshotTable + " (unique_key, " +
                        "action_location," + " screenshot_at, app_name, absolute_path, current_user_id) VALUES (?, ?, ?, ?, ?, ?)";
                String[] args = new String[]{screenShotBean.getUuid(), screenShotBean.getScreenLocation(), time,
                        screenShotBean.getAppName(), screenShotBean.getAbsolutePath(), String.valueOf(userId)};
                database.execSQL(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void deleteScreenShotFile(String uuid) {
        synchronized (instance) {
                try {
                    Log.e("MXCacheEngine", "[deleteScreenShotFile]mDatabase:");
                    database.delete(screenshotTable, "unique_key = ?", new String[]{uuid});
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * mark is audited
     *
     * @param screenShotBean
     * @return
     */
    public int markScreenShotAudited(ScreenShotBean screenShotBean) {
        synchronized (instance) {
            try {
                ContentValues contentValues = new ContentValues();
                // Stored as the text "true". readScreenShotBean parses it back with
                // Boolean.parseBoolean and treats null or empty as false.
                contentValues.put("is_audited", String.valueOf(true));
                return database.update(screenshotTable, contentValues, "unique_key = ?", new String[]{screenShotBean.getUuid()});
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateScreenshotFileId] e:{}", e);
                return -1;
            }
        }
    }

    public int incrementReuploadTimes(ScreenShotBean screenShotBean) {
        synchronized (instance) {
            try {
                ContentValues contentValues = new ContentValues();
                // The new count comes from the bean, not from the stored column. A bean holding 2
                // writes 3 whatever the row holds, and the bean itself is not changed.
                contentValues.put("reupload_times", screenShotBean.getReuploadTimes() + 1);
                return database.update(screenshotTable, contentValues, "unique_key = ?", new String[]{screenShotBean.getUuid()});
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateScreenshotFileId] e:{}", e);
                return -1;
            }
        }
    }

    /**
     * mark is uploaded
     *
     * @param screenShotBean
     * @return
     */
    public int updateUploadedFileId(ScreenShotBean screenShotBean) {
        synchronized (instance) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uploaded_file_id", screenShotBean.getUploadedFileId());
                return database.update(screenshotTable, contentValues, "unique_key = ?", new String[]{screenShotBean.getUuid()});
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateScreenshotFileId] e:{}", e);
                return -1;
            }
        }
    }

    /**
     * get all screen shots
     *
     * @return
     */
    public ArrayList<ScreenShotBean> getAllScreenShots() {
        ArrayList<ScreenShotBean> list = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("select * from " + screenshotTable, new String[]{});
            // On an empty table moveToFirst fails and getCount is 0, so the list comes back empty.
            // An exception part way returns the rows already added.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ScreenShotBean screenShotBean = new ScreenShotBean();
                readScreenShotBean(cursor, screenShotBean);
                list.add(screenShotBean);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public ScreenShotBean getScreenShotByPath(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) return null;
        if (isDbMissing()) return null;
        synchronized (lock) {
            Cursor cursor = null;
            ScreenShotBean screenShotBean = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + screenshotTable + " WHERE absolute_path = ?", new String[]{absolutePath});
                // The last row with this path wins. An empty path returns null before any query.
                while (cursor.moveToNext()) {
                    screenShotBean = new ScreenShotBean();
                    readScreenShotBean(cursor, screenShotBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return screenShotBean;
        }
    }

    private void readScreenShotBean(Cursor cursor, ScreenShotBean screenShotBean) {
        screenShotBean.setUuid(cursor.getString(cursor.getColumnIndex("unique_key")));
        screenShotBean.setScreenLocation(cursor.getString(cursor.getColumnIndex("action_location")));
        screenShotBean.setCurrentTimeString(cursor.getString(cursor.getColumnIndex("screenshot_at")));
        screenShotBean.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        screenShotBean.setCurrentUserID(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        screenShotBean.setAbsolutePath(cursor.getString(cursor.getColumnIndex("absolute_path")));
        screenShotBean.setUploadedFileId(cursor.getString(cursor.getColumnIndex("uploaded_file_id")));
        screenShotBean.setReuploadTimes(cursor.getInt(cursor.getColumnIndex("reupload_times")));
        // A row never marked audited has no value here and reads as not audited.
        String isAudited = cursor.getString(cursor.getColumnIndex("is_audited"));
        screenShotBean.setAudited(TextUtils.isEmpty(isAudited) ? false : Boolean.parseBoolean(isAudited));
    }

    public void savePersonExtension(WBPersonExtension extension) {
        CachePerson cachePerson = new CachePerson();
        cachePerson.setPersonID(extension.getId());
        cachePerson.setName(extension.getName());
        cachePerson.setPinyin(extension.getPinyin());
        cachePerson.setShort_pinyin(extension.getShort_pinyin());
        cachePerson.setAvatar_url(extension.getAvatar_urlForDB());
        cachePerson.setOrnament_url(extension.getOrnament_url());
        cachePerson.setLogin_name(extension.getLogin_name());
        cachePerson.setActived(extension.isActived());
        // The extension's department maps to dept_full_name. Role code is left at the CachePerson
        // default before savePerson runs.
        cachePerson.setDept_full_name(extension.getDepartment());
        cachePerson.setDept_code(extension.getDept_code());
        cachePerson.setDept_id(extension.getDept_id());
        cachePerson.setTitle(extension.getTitle());
        cachePerson.setDept_name(extension.getDept_name());
        savePerson(cachePerson);
    }

    public void savePerson(CachePerson cachePerson) {
        synchronized (lock) {
            try {
                // A role_code of -1 keeps whatever role is already stored for this person. The
                // nested getPersonById takes the same lock again, which Java allows on the same
                // thread.
                if (cachePerson.getRole_code() == -1) {
                    CachePerson person = getPersonById(cachePerson.getPersonID());
                    if (person != null) {
                        cachePerson.setRole_code(person.getRole_code());
                    }
                }

                Cursor cursor = null;
                CachePerson existPerson = null;
                try {
                    cursor = database.rawQuery("SELECT * FROM " + personTable + " WHERE person_id = ?",
                            new String[]{String.valueOf(cachePerson.getPersonID())});
                    if (cursor.moveToFirst()) {
                        existPerson = new CachePerson();
                        readPerson(existPerson, cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                ContentValues values = new ContentValues();
                // On update, name, avatar, login name, role and active flag are always written.
                // The other fields are written only when the incoming value is present: non-null
                // for pinyin, short pinyin and ornament, not -999 for dept_id, and non-empty for
                // dept code, dept names and title. Otherwise the object takes the stored value, so
                // the cached copy matches the row. For example, incoming dept_id -999 with 42
                // stored leaves the row at 42 and sets the object to 42. An empty-string pinyin is
                // still written, because only null is skipped there.
                if (existPerson != null) {
                    values.put("person_id", cachePerson.getPersonID());
                    values.put("name", cachePerson.getName());
                    values.put("avatar_url", cachePerson.getAvatarUrlForDB());
                    values.put("login_name", cachePerson.getLogin_name());
                    values.put("role_code", cachePerson.getRole_code());
                    values.put("is_active", cachePerson.isActived() ? 1 : 0);
                    if (cachePerson.getPinyin() != null) {
                        values.put("pinyin", cachePerson.getPinyin());
                    } else {
                        cachePerson.setPinyin(existPerson.getPinyin());
                    }
                    if (cachePerson.getShort_pinyin() != null) {
                        values.put("short_pinyin", cachePerson.getShort_pinyin());
                    } else {
                        cachePerson.setShort_pinyin(existPerson.getShort_pinyin());
                    }

                    if (cachePerson.getOrnament_url() != null) {
                        values.put("EXT_1", cachePerson.getOrnament_url());
                    } else {
                        cachePerson.setOrnament_url(existPerson.getOrnament_url());
                    }

                    if (cachePerson.getDept_id() != -999) {
                        values.put("dept_id", cachePerson.getDept_id());
                    } else {
                        cachePerson.setDept_id(existPerson.getDept_id());
                    }


                    if (!TextUtils.isEmpty(cachePerson.getDept_code())) {
                        values.put("dept_code", cachePerson.getDept_code());
                    } else {
                        cachePerson.setDept_code(existPerson.getDept_code());
                    }

                    if (!TextUtils.isEmpty(cachePerson.getDept_name())) {
                        values.put("dept_name", cachePerson.getDept_name());
                    } else {
                        cachePerson.setDept_name(existPerson.getDept_name());
                    }

                    if (!TextUtils.isEmpty(cachePerson.getDept_full_name())) {
                        values.put("dept_full_name", cachePerson.getDept_full_name());
                    } else {
                        cachePerson.setDept_full_name(existPerson.getDept_full_name());
                    }

                    if (!TextUtils.isEmpty(cachePerson.getTitle())) {
                        values.put("title", cachePerson.getTitle());
                    } else {
                        cachePerson.setTitle(existPerson.getTitle());
                    }

                    database.update(personTable, values, "person_id = ?",
                            new String[]{String.valueOf(cachePerson.getPersonID())});
                } else {
                    fillPersonValues(cachePerson, values);
                    database.insert(personTable, null, values);
                }
                // The memory cache gets the merged object only after the database write returns.
                // If the write throws, the cache is left unchanged.
                MXPersonCacheHolder.getInstance().putCachePerson(cachePerson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized boolean isPersonActive(int personId) {
        if (isDbMissing()) return false;
        Cursor cursor = null;
        try {
            // This method has no catch, so query errors reach saveContactPerson and its caller.
            cursor = database.rawQuery("select is_active from " + personTable + " where person_id = ?", new Object[]{personId});
            if (cursor != null && cursor.moveToNext()) {
                int flag = cursor.getInt(cursor.getColumnIndex("is_active"));
                boolean result = flag != 0;
                return result;
            }
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    public void saveContactPerson(ContactPeople contactPeople) {
        CachePerson person = new CachePerson();
        person.setPersonID(contactPeople.getPerson_id());
        person.setName(contactPeople.getPerson_name());
        person.setPinyin(contactPeople.getPinyin());
        person.setShort_pinyin(contactPeople.getShort_pinyin());
        person.setAvatar_url(contactPeople.getAvatar_urlForDB());
        person.setLogin_name(contactPeople.getLogin_name());
        // The active flag is read from the stored row, so saving a contact keeps the existing
        // state. A person not yet stored becomes inactive. No ornament URL is set, so an update
        // keeps the stored one.
        person.setActived(isPersonActive(contactPeople.getPerson_id()));
        person.setDept_name(contactPeople.getDept_name());
        person.setDept_code(contactPeople.getDept_code());
        person.setDept_id(contactPeople.getDept_id());
        person.setTitle(contactPeople.getTitle());
        savePerson(person);
    }

    public CachePerson getPersonById(int personId) {
        if (isDbMissing()) return null;
        synchronized (lock) {
            Cursor cursor = null;
            CachePerson result = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + personTable + " WHERE person_id = ?", new String[]{String.valueOf(personId)});
                while (cursor.moveToNext()) {
                    CachePerson cachePerson = new CachePerson();
                    result = cachePerson;
                    readPerson(cachePerson, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return result;
        }
    }

    /**
     * delete screen shots
     *
     * @param path
     */
    public void deleteScreenShots(List<ScreenShotBean> path) {
        synchronized (instance) {
            // Each delete runs on its own, so one failing uuid does not stop the rest.
            for (int i = 0; i < path.size(); i++) {
                try {
                    database.delete(screenshotTable, "unique_key = ?", new String[]{path.get(i).getUuid()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int deleteAllEvents() {
        synchronized (lock) {
            try {
                // Deletes every row whose id is positive and returns the count, or -1 on error.
                return database.delete(eventTable, "id > ?", new String[]{"0"});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }
    }

    public int updateOrnamentUrl(CachePerson cachePerson) {
        synchronized (instance) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("EXT_1", cachePerson.getOrnament_url());
                return database.update(personTable, contentValues, "person_id = ?", new String[]{String.valueOf(cachePerson.getPersonID())});
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateCacheUserOrnament] e:{}", e);
                return -1;
            }
        }
    }

    public int updateEventStartTime(MXEventBean mxEventBean) {
        synchronized (instance) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_start_time", mxEventBean.getEvent_start_time());
                // Every app_start_loading row gets this start time, not just the latest one. Only
                // event_start_time is taken from the bean.
                return database.update(eventTable, contentValues, "event_id = ?", new String[]{"app_start_loading"});
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateCacheUserOrnament] e:{}", e);
                return -1;
            }
        }
    }

    public MXEventBean getLastAppStartEvent() {
        if (isDbMissing()) return null;
        Cursor cursor = null;
        synchronized (lock) {
            MXEventBean event = null;
            try {
                // The highest id is the most recently inserted start event.
                cursor = database.rawQuery("SELECT * FROM " + eventTable + " WHERE event_id = ? ORDER BY id DESC LIMIT 1",
                        new String[]{"app_start_loading"});
                if (cursor != null && cursor.moveToFirst()) {
                    event = new MXEventBean();
                    readEvent(event, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return event;
        }
    }

    public int insertEvent(MXEventBean mxEventBean) {
        // Nothing is stored while event analysis is off, and the database is not touched.
        if (!EventRecordHelper.getInstance().isEventAnalyseEnable(appContext)) {
            return -1;
        }
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                fillEventValues(mxEventBean, values);
                // The row id from insert is cast to int. A failed insert gives -1, the same as an
                // exception or disabled event analysis.
                return (int) database.insert(eventTable, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }
    }

    public List<MXEventBean> getEventsExcludingAppStart() {
        // Returns null when the database file is missing but an empty list when no rows match, so
        // callers must handle both.
        if (isDbMissing()) return null;
        Cursor cursor = null;
        synchronized (lock) {
            List<MXEventBean> list = new ArrayList<>();
            try {
                cursor = database.rawQuery("SELECT * FROM " + eventTable + " WHERE event_id <> ? ORDER BY id ASC",
                        new String[]{"app_start_loading"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MXEventBean event = new MXEventBean();
                        readEvent(event, cursor);
                        list.add(event);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public List<MXEventBean> getEventsByEventId(String eventId) {
        if (isDbMissing()) return null;
        Cursor cursor = null;
        synchronized (lock) {
            List<MXEventBean> list = new ArrayList<>();
            try {
                cursor = database.rawQuery("SELECT * FROM " + eventTable + " WHERE event_id = ? ORDER BY id ASC",
                        new String[]{eventId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MXEventBean event = new MXEventBean();
                        readEvent(event, cursor);
                        list.add(event);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    //检测某个事件是否已经被记录
    public boolean hasEvent(String eventId) {
        if (isDbMissing()) return false;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + eventTable + " WHERE event_id = ?", new String[]{eventId});
                // Any stored row with this event id counts as recorded. Errors report false.
                if (null != cursor && cursor.getCount() > 0) {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return false;
        }
    }

    public int deleteEventsByEventId(String eventId) {
        synchronized (lock) {
            try {
                // Returns the number of rows removed, or -1 on error.
                return database.delete(eventTable, "event_id = ?", new String[]{eventId});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }
    }

    public void readEvent(MXEventBean mxEventBean, Cursor cursor) {
        // With no current user or identity map, nothing is read and the bean keeps its defaults.
        // Callers still add that bean to their lists.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }

        if (account.getIdentityMap() == null) {
            return;
        }
        mxEventBean.setEvent_id(cursor.getString(cursor.getColumnIndex("event_id")));
        mxEventBean.setEvent_group(cursor.getInt(cursor.getColumnIndex("event_group")));
        mxEventBean.setScenario_id(cursor.getString(cursor.getColumnIndex("scenario_id")));

        String event_start_time = cursor.getString(cursor.getColumnIndex("event_start_time"));
        if (!TextUtils.isEmpty(event_start_time)) {
            // The times are stored as text and parsed with Long.valueOf. A non-numeric value
            // throws NumberFormatException, which the calling query's catch handles, so the list
            // returned ends at the rows read before that value.
            mxEventBean.setEvent_start_time(Long.valueOf(event_start_time));
        }

        String event_end_time = cursor.getString(cursor.getColumnIndex("event_end_time"));
        if (!TextUtils.isEmpty(event_end_time)) {
            mxEventBean.setEvent_end_time(Long.valueOf(event_end_time));
        }

        String used_time = cursor.getString(cursor.getColumnIndex("used_time"));
        if (!TextUtils.isEmpty(used_time)) {
            mxEventBean.setUsed_time(Long.valueOf(used_time));
        }

        mxEventBean.setUser(cursor.getString(cursor.getColumnIndex("user")));
        mxEventBean.setProduct(cursor.getString(cursor.getColumnIndex("product")));
        mxEventBean.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
        mxEventBean.setEvent_source(cursor.getString(cursor.getColumnIndex("event_source")));
        mxEventBean.setEvent_data(cursor.getString(cursor.getColumnIndex("event_data")));
        mxEventBean.setCoordinate(cursor.getString(cursor.getColumnIndex("coordinate")));

    }

    private void fillEventValues(MXEventBean mxEventBean, ContentValues values) {
        // version is written here but readEvent never reads it back.
        values.put("version", mxEventBean.getVersion());
        values.put("event_id", mxEventBean.getEvent_id());
        values.put("event_group", mxEventBean.getEvent_group());
        values.put("scenario_id", mxEventBean.getScenario_id());
        values.put("event_start_time", mxEventBean.getEvent_start_time());
        values.put("event_end_time", mxEventBean.getEvent_end_time());
        values.put("used_time", mxEventBean.getUsed_time());
        values.put("user", mxEventBean.getUser());
        values.put("product", mxEventBean.getProduct());
        values.put("network", mxEventBean.getNetwork());
        values.put("event_source", mxEventBean.getEvent_source());
        values.put("event_data", mxEventBean.getEvent_data());
        values.put("coordinate", mxEventBean.getCoordinate());

    }

    /**
     * The helper and database are closed and all statics cleared, so the next getInstance opens
     * them again with a new instance and lock.
     */
    public synchronized void release() {
        synchronized (lock) {
            if (dbHelper != null) {
                dbHelper.release();
                dbHelper = null;
            }

            if (database != null) {
                database.close();
                database = null;
            }

            instance = null;
            appContext = null;
        }
    }
}
