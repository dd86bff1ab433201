/*
 * Holds one process-wide in-memory cache of CachePerson records, indexed by person id and by login
 * name, plus avatar bitmaps indexed by person id string. While initFlag is false, every lookup by
 * id or login name first asks CacheEngine to load all persons. saveInitFlag stops those loads and
 * clearInitFlag turns them back on. putCachePerson writes both person maps, while removePersons
 * only marks entries inactive and saves them through CacheEngine. Integer ids are turned into
 * strings with String.valueOf, so the int and String overloads hit the same keys.
 */
package com.welbefen.kit.internal.common.cache;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheEngine;
import unnamed.HttpLogger;

/**
 * 员工缓存类，该缓存为内存级缓存，以全局单例的方式存在。未初始化时查询会先触发加载本地数据。
 */
public class MXPersonCacheHolder {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static MXPersonCacheHolder uniqueInstance;

    /**
     * Keyed by String.valueOf(personID), and it holds the same CachePerson objects as
     * cacheMapByLoginName. A change made to an object through one map is therefore seen through
     * the other.
     */
    private Map<String, CachePerson> cacheMapByID = new HashMap<String, CachePerson>();

    private Map<String, CachePerson> cacheMapByLoginName = new HashMap<String, CachePerson>();

    /**
     * Avatars are only put and removed explicitly; nothing here clears this map or ties it to the
     * person maps.
     */
    private Map<String, Bitmap> cacheUserAvatarMap = new HashMap<String, Bitmap>();

    /**
     * Stays false until saveInitFlag is called. While it is false, each lookup by id or login name
     * calls loadAllPersons again.
     */
    private boolean initFlag = false;

    /**
     * 获取MXPersonCacheHolder的全局实例。该方法为线程安全方法。
     * 
     * @return MXPersonCacheHolder的实例，该实例为全局唯一的。
     */
    public static MXPersonCacheHolder getInstance() {
        synchronized (MXPersonCacheHolder.class) {
            if (uniqueInstance == null) {
                synchronized (MXPersonCacheHolder.class) {
                    uniqueInstance = new MXPersonCacheHolder();
                }
            }
        }
        return uniqueInstance;
    }

    private MXPersonCacheHolder() {}

    /**
     * 清空初始化标志。
     * */
    public void clearInitFlag() {
        this.initFlag = false;
    }

    /**
     * 获取缓存的头像。该方法会根据传入的用户Id取对应头像。
     * 
     * @param personID 用户的id。
     * @return 返回用户对应的头像Bitmap对象，如果该用户对应头像未缓存该方法会返回null。
     */
    public Bitmap getCachePersonAvatar(int personID) {
        return cacheUserAvatarMap.get(String.valueOf(personID));
    }

    /**
     * 获取缓存的头像。该方法会根据传入的用户Id取对应头像。
     * 
     * @param person_id 用户的person_id。
     * @return 返回用户对应的头像Bitmap对象，如果该用户对应头像未缓存该方法会返回null。
     */
    public Bitmap getCachePersonAvatar(String person_id) {
        return cacheUserAvatarMap.get(person_id);
    }

    /**
     * 在MXPersonCacheHolder中获取用户的缓存信息。
     * 
     * @param context 业务模式下的上下文。
     * @param id 用户的person_id。
     * @return 返回缓存的用户信息，未缓存时返回null。
     */
    public CachePerson getCachePersonByID(Context context, String id) {
        // The load runs on every call until saveInitFlag is called, and then the map is read; a
        // miss returns null.
        if (!initFlag) {
            CacheEngine.getInstance(context).loadAllPersons();
        }
        return cacheMapByID.get(id);
    }

    /**
     * 在MXPersonCacheHolder中获取用户的缓存信息。
     * 
     * @param context 业务模式下的上下文。
     * @param person_id 用户的person_id。
     * @return 返回缓存的用户信息，未缓存时返回null。
     */
    public CachePerson getCachePersonByID(Context context, int person_id) {
        if (!initFlag) {
            CacheEngine.getInstance(context).loadAllPersons();
        }
        return cacheMapByID.get(String.valueOf(person_id));
    }

    /**
     * 根据登录名获取缓存对象CachePerson。
     * 
     * @param context 业务模式下的上下文。
     * @param loginName 用户的登陆名称。
     * @return CachePerson,在获取不到时返回null
     */
    public CachePerson getCachePersonByLoginName(Context context, String loginName) {
        if (!initFlag) {
            CacheEngine.getInstance(context).loadAllPersons();
        }
        return cacheMapByLoginName.get(loginName);
    }

    /**
     * 保存缓存对象CachePerson至内存，按person_id存入，登录名非空时同时按登录名存入。
     *
     * @param person
     *            需要缓存的用户信息对象。
     */
    public void putCachePerson(CachePerson person) {
        person.setName(person.getName());
        // An existing entry with the same id is replaced; for example, person 42 is stored under
        // the key "42".
        cacheMapByID.put(String.valueOf(person.getPersonID()), person);

        // A null or empty login name is not indexed, so such a person can be found only by id.
        if (person.getLogin_name() != null && !"".equals(person.getLogin_name())) {
            cacheMapByLoginName.put(person.getLogin_name(), person);
        }
    }

    /**
     * 根据user_id来存入头像,本方法只将头像缓存至内存。
     *
     * @param person_id
     *            用户的id，根据此id来存入头像
     * @param avatarBitmap
     *            需要缓存的avatar的bitmap文件。
     */
    public void putCachePersonAvatar(String person_id, Bitmap avatarBitmap) {
        cacheUserAvatarMap.put(person_id, avatarBitmap);
    }

    /**
     * 删除缓存中的avatar图像对象。该方法只删除内存缓存。
     *
     * @param person_id
     *            需要删除缓存的avatar图片的user ID。
     */
    public void removeCachePersonAvatar(String person_id) {
        cacheUserAvatarMap.remove(person_id);
    }

    /**
     * 删除缓存中的avatar图像对象。该方法只删除内存缓存。
     *
     * @param person_id
     *            需要删除缓存的avatar图片的user ID。
     */
    public void removeCachePersonAvatar(int person_id) {
        cacheUserAvatarMap.remove(String.valueOf(person_id));
    }

    /**
     * 将指定ID的已激活用户标记为未激活，并更新内存缓存与本地缓存。
     *
     * @param context 业务模式下的上下文。
     * @param personIDs
     *            要处理的用户的ID。
     */
    public void removePersons(Context context, @NonNull List<String> personIDs) {
        HttpLogger.logText("removePersons", "ids: " + personIDs);
        for (String id : personIDs) {
            CachePerson removeUser = cacheMapByID.get(id);
            if (removeUser != null) {
                // Unknown ids and persons that are already inactive are skipped. Each listed
                // person is therefore saved at most once per call, and nothing is ever deleted
                // from the maps.
                if (removeUser.isActived()) {
                    removeUser.setActived(false);
                    cacheMapByID.put(id, removeUser);
                    if (removeUser.getLogin_name() != null && !"".equals(removeUser.getLogin_name())) {
                        cacheMapByLoginName.put(removeUser.getLogin_name(), removeUser);
                    }
                    // The changed record is saved through CacheEngine, so the inactive state is
                    // persisted as well as held in memory.
                    CacheEngine.getInstance(context).savePerson(removeUser);
                }
            }
        }
    }

    /**
     * 标记员工缓存已完成初始化，之后的查询不再触发加载本地数据。
     */
    public void saveInitFlag() {
        this.initFlag = true;
    }
}
