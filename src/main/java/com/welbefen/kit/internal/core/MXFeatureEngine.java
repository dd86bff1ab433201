/*
 * Answers whether features are turned on. checkFeatureEnable looks a feature up in the current
 * user's licensed-module map from MXCacheManager. Most is*Enable methods ask ConfigManager whether
 * a named module is enabled. isStrongBoxEnable and isTodoListEnable always return false, and
 * isCloudDocEnable returns true whenever CloudDocHelper's isWpsMode check holds.
 * getVideoCountAlertRoomPrefix reads the current user's licence metadata. clear drops the
 * singleton, so the next getInstance builds a fresh one.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.HashMap;

import unnamed.CloudDocHelper;
import unnamed.ConfigManager;

public class MXFeatureEngine {

    private static MXFeatureEngine mInstance;
    /**
     * Static and overwritten with the application context on every getInstance call, so it holds
     * the context of the most recent caller.
     */
    private static Context mContext;
    /**
     * Kept between calls. When no user is logged in, checkFeatureEnable falls back to the map
     * loaded on an earlier call, or returns false if none was ever loaded.
     */
    HashMap<String, Boolean> licenseMap;

    private MXFeatureEngine() {
    }

    public static void clear() {
        mInstance = null;
    }

    /**
     * Storing the application context rather than the caller's context keeps this static field
     * from pointing at a short-lived component such as an Activity.
     */
    public static MXFeatureEngine getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (mInstance == null) {
            mInstance = new MXFeatureEngine();
        }
        return mInstance;
    }

    /**
     * Returns false for an unknown feature, an empty map or a missing map. For example, with the
     * map {im=true}, "mail" gives null from get, which becomes false, while "im" gives true.
     */
    public boolean checkFeatureEnable(String featureName) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null) {
            licenseMap = MXCacheManager.getInstance().getLicensedModules(account.getAccount_id());
        }
        // Boxed so that a null from get can be caught and replaced before the value is unboxed on
        // return.
        Boolean flag = false;
        if (licenseMap != null && !licenseMap.isEmpty()) {
            flag = licenseMap.get(featureName);
            if (flag == null) {
                flag = false;
            }
        }
        return flag;
    }

    public boolean isCloudDocEnable() {
        if (CloudDocHelper.getInstance().isWpsMode()) {
            // 该模式下跳过权限校验
            return true;
        }
        return ConfigManager.getInstance().isModuleEnabled("cloud_doc");
    }

    public boolean isCloudDriveEnable() {
        return ConfigManager.getInstance().isModuleEnabled("cloud_drive");
    }


    public boolean isStrongBoxEnable() {
        return false;
    }

    public boolean isSkinEnable() {
        return ConfigManager.getInstance().isModuleEnabled("skincolor");
    }

    public boolean isIMEnable() {
        return ConfigManager.getInstance().isModuleEnabled("im");
    }

    public boolean isCircleEnable() {
        return ConfigManager.getInstance().isModuleEnabled("work_circle");
    }

    public boolean isAppCenterEnable() {
        return ConfigManager.getInstance().isModuleEnabled("appstore");
    }

    public boolean isCalendarEnable() {
        return ConfigManager.getInstance().isModuleEnabled("calendar_schedule");
    }

    public boolean isAttendEnable() {
        return ConfigManager.getInstance().isModuleEnabled("attendance");
    }

    public boolean isGroupAgentEnable() {
        return ConfigManager.getInstance().isModuleEnabled("group_agent");
    }

    public boolean isSecurityGroupEnable() {
        return ConfigManager.getInstance().isModuleEnabled("security_group");
    }

    public boolean isGroupSolitaireEnable() {
        return ConfigManager.getInstance().isModuleEnabled("group_solitaire");
    }

    public boolean isFenceEnable() {
        return ConfigManager.getInstance().isModuleEnabled("fence");
    }

    @Deprecated
    public boolean isTodoListEnable() {
        return false;
    }

    public boolean isNewsEnable() {
        return ConfigManager.getInstance().isModuleEnabled("news");
    }

    public boolean isMailEnable() {
        return ConfigManager.getInstance().isModuleEnabled("mail");
    }

    public boolean isGTasksEnable() {
        return ConfigManager.getInstance().isModuleEnabled("gtasks");
    }

    public boolean isFilePreviewEnable() {
        return ConfigManager.getInstance().isModuleEnabled("file_preview");
    }

    public boolean isVideoChatEnable() {
        return ConfigManager.getInstance().isModuleEnabled("video_chat");
    }

    public boolean isSceneGroupEnable() {
        return ConfigManager.getInstance().isModuleEnabled("scene_group");
    }

    // 返回当前用户授权信息中的 cidentifier，用作视频人数提醒房间前缀
    public String getVideoCountAlertRoomPrefix(Context context) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Returns null when no user is logged in or when no licence metadata is cached for that
        // account.
        if (account == null) return null;

        LicenseMeta meta = MXCacheManager.getInstance().getLicenseMeta(account.getAccount_id());
        if (meta == null) return null;
        return meta.getCidentifier();
    }
}
