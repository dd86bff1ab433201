/*
 * Static accessors that read and write small flags, counters, timestamps and strings in Android
 * SharedPreferences files. Per-account settings go to the private file "system_preference", under
 * keys built by appending a caller-supplied tag to a base name. Process-wide flags for popups,
 * MQTT hashes, debug, socks and webview go to the file named by MX_SHARED_PREFRENCE, opened with
 * MODE_MULTI_PROCESS; the recent image path and the screenshot message each have a file of their
 * own. The gesture password value is kept in the MXAPI key-value store. checkGesturePwd moves any
 * value still in "system_preference" into that store, so all four gesture password methods must
 * keep using the same key, PREFERENCE_ITEM_GESTURE_PWD + tag.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;

/**
 * Every member is static and each accessor opens its preference file by name on every call, so
 * callers need only a Context and, for per-account values, the tag string.
 */
public class MXSharePreferenceEngine {

    /**
     * Name of the multi-process preference file; most of the constants that follow are keys inside
     * it, but SCREENSHOT_MSG and RECENT_IMAGE are file names of their own.
     */
    public static String MX_SHARED_PREFRENCE="MX_SHARED_PREFRENCE";
    public static String MX_SHARED_PREFRENCE_DEBUG_ENABLE="SHARED_PREFRENCE_DEBUG_ENABLE";
    /**
     * Used as a file name; the next constant is the single key that setFailScreenShotMsg and
     * getFailScreenShotMsg use inside that file.
     */
    public static String MX_SHARED_PREFRENCE_SCREENSHOT_MSG="MX_SCREENSHOT_MESSAGE";
    public static String MX_SHARED_PREFRENCE_SCREENSHOT_MSG_ELE="MX_SCREENSHOT_MESSAGE_ELE";
    public static String MX_SHARED_PREFRENCE_SAFETYSOCKS_ENABLE="SHARED_PREFRENCE_SAFETYSOCKS_ENABLE";
    public static String MX_SHARED_PREFRENCE_SAFETYSOCKS_FILTER_URL_KEY="SHARED_PREFRENCE_SAFETYSOCKS_FILTER_URL_KEY";
    /**
     * Used as a file name; the next constant is the only key read or written in it, holding the
     * image path string.
     */
    public static String MX_SHARED_PREFRENCE_RECENT_IMAGE="MX_RECENT_IMAGE";
    public static String MX_SHARED_PREFRENCE_RECENT_IMAGE_IMAGEPATH="MX_RECENT_IMAGE_IMAGEPATH";
    public static String MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED="MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED";
    public static String MX_SHARED_PREFRENCE_POPUP_SHOWED="MX_SHARED_PREFRENCE_SHOWED";
    public static String MX_SHARED_PREFRENCE_POPUP_ARTICLE="MX_SHARED_PREFRENCE_POPUP_ARTICLE";
    public static String MX_SHARED_PREFRENCE_POPUP_URL="MX_SHARED_PREFRENCE_POPUP_URL";
    public static String MX_SHARED_PREFRENCE_POPUP_INVALID_TIME="MX_SHARED_PREFRENCE_INVALID_TIME";
    public static String MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID="MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID";

    /**
     * Keys for the MQTT service and push-error detector hashes; both getters return -1 when
     * nothing has been stored.
     */
    public static String MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH="MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH";

    public static String MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH="MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH";

    public static String MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS="MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS";

    public static String MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME="MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME";

    public static String MX_GET_PERMISSION = "mx_get_permission";

    public static String MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE="MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE";

    public static String MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED = "mx_xiaomi_push_registed";

    public static String MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED = "mx_huawei_push_registed";

    public static String MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED = "MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED";//已经修复邮件数据

    public static String MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED = "mx_oppo_push_registed";

    public static String MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED = "mx_vivo_push_registed";

    public static String MX_SHARED_PREFRENCE_HONOR_PUSH_REGISTED = "mx_honor_push_registed";

    public static String MX_SHARED_PREFRENCE_BACKGROUND_SELF_START = "mx_background_self_start";

    public static String MX_SHARED_PREFRENCE_READ_SYNC_NO_HANDLE = "mx_no_handle_read_sync_msg";
    public static String MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE = "mx_no_handle_revoke_sync_msg";


    /**
     * File for all per-tag settings, always opened with MODE_PRIVATE; the base keys below get the
     * tag appended with no separator.
     */
    private static final String PREFERENCE_SYSTEM = "system_preference";
    /**
     * Example: with tag "u1" the stored key is "common_db_keyu1", and a null tag gives
     * "common_db_keynull" through string concatenation.
     */
    private static final String PREFERENCE_COMMON_DB_KEY = "common_db_key";
    private static final String PREFERENCE_ITEM_GESTURE_PWD = "gesture_pwd";
    private static final String PREFERENCE_ITEM_GESTURE_PWD_ENABLE = "gesture_pwd_enable";
    private static final String PREFERENCE_PRIVACY_ALLOWED = "preference_privacy_allowed";
    private static final String PREFERENCE_CONVERSATION_TOPIC_QUICK_INPUT_HINT = "conversation_topic_quick_input_hint";
    private static final String PREFERENCE_CONTACT_SELECT_DEPT_CONTAIN_CHILD_TIP = "contact_select_dept_contain_child_tip";
    private static final String PREFERENCE_OPEN_APK_VERIFY = "open_apk_verify";
    private static final String PREFERENCE_OPEN_SECRET_CONVERSATION = "open_secret_conversation";
    /**
     * 手势密码被锁定时截至的时间
     */
    private static final String PREFERENCE_GESTURE_PWD_ENDTIME = "gesture_pwd_endtime";
    private static final String PREFERENCE_GESTURE_INPUT_COUNT = "gesture_input_count";
    private static final String PREFERENCE_PWD_ENDTIME = "pwd_endtime";
    private static final String PREFERENCE_PWD_INPUT_COUNT = "pwd_input_count";
    private static final String PREFERENCE_ITEM_FIRST_TIME_SHOW_CLOSE_GESTURE_TRACK_DIALOG = "first_time_show_gesture_track_dialog";
    private static final String PREFERENCE_FINGER_PRINT = "fingerprint";
    private static final String PREFERENCE_SYSTEM_SETTING_AUDIO_SPEAKER_TURN_OFF = "system_setting_audio_speaker_turn_off";
    private static final String PREFERENCE_ITEM_GESTURE_TRACK_SHOW = "gesture_track_show";
    private static final String PREFERENCE_ITEM_GESTURE_PWD_VIEW = "preference_gesture_pwd_view_enable";
    /**
     * Despite the PREFERENCE_ prefix, this key is read and written in the MX_SHARED_PREFRENCE
     * file, not in "system_preference".
     */
    public static final String PREFERENCE_WEBVIEW_CACHE_INITED = "PREFERENCE_WEBVIEW_CACHE_INITED";

    private static Object lock = new Object();

    /**
     * Returns the empty string when no key has been saved for this tag, so callers cannot tell
     * "unset" from a saved empty value.
     */
    public static String getCommonDbKey(Context context, String tag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        String commonDbKey = sharedPreferences.getString(PREFERENCE_COMMON_DB_KEY + tag, "");
        return commonDbKey;
    }

    public static void saveCommonDbKey(Context context, String tag, String commonDbKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getCommonDbKey in the same process already sees the new value.
        sharedPreferences.edit().putString(PREFERENCE_COMMON_DB_KEY + tag, commonDbKey).apply();
    }
    //begin 事务密码校验
    public static long getPasswordEndTime(Context context, String tag){
        // Returns 0 when no end time was stored for this tag; the value is whatever
        // setPasswordEndTime last stored, with no conversion.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getLong(PREFERENCE_PWD_ENDTIME+tag,0);
    }
    public static void setPasswordEndTime(Context context, String tag,long period){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        // Stores the argument unchanged under the same key that getPasswordEndTime reads,
        // asynchronously through apply().
        sp.edit().putLong(PREFERENCE_PWD_ENDTIME+tag,period).apply();
    }
    public static void setPwdInputCount(Context context, String tag,int count){
        // Counter for the transaction password; it is overwritten, not incremented, so the caller
        // computes the new count.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putInt(PREFERENCE_PWD_INPUT_COUNT+tag,count).apply();
    }
    public static int getPwdInputCount(Context context, String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        // Defaults to 0 when the tag has no stored count.
        return sp.getInt(PREFERENCE_PWD_INPUT_COUNT+tag,0);
    }
    //end 事务密码校验

    //begin 手势密码

    public static long getGesturePasswordEndTime(Context context,String tag){
        // Returns 0 when no lock end time was stored for this tag.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getLong(PREFERENCE_GESTURE_PWD_ENDTIME + tag,0);
    }

    public static void setGesturePasswordEndTime(Context context,String tag,long endTime){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        // Written with apply(), so the disk write is asynchronous while the in-memory value
        // updates at once.
        sp.edit().putLong(PREFERENCE_GESTURE_PWD_ENDTIME + tag,endTime).apply();
    }
    /**
     * Overwrites the gesture input count with the caller's value; getGestureInputCount returns 0
     * until this is called.
     */
    public static void setGestureInputCount(Context context,String tag,int count){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putInt(PREFERENCE_GESTURE_INPUT_COUNT + tag,count).apply();
    }
    public static int getGestureInputCount(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getInt(PREFERENCE_GESTURE_INPUT_COUNT + tag,0);
    }
    //end 手势密码

    public static boolean checkGesturePwd(Context context,String tag,String newPwd){
        // Compares newPwd by exact string equality with the stored gesture value and returns false
        // on any empty or missing side. If the MXAPI store holds a non-empty value, that is
        // compared directly. Otherwise, a non-empty value in the old "system_preference" file is
        // first moved into the store and then compared. Example: store "" and old file "ab12"
        // means "ab12" is copied to the store, removed from the file, read back, and newPwd "ab12"
        // returns true.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        String key = PREFERENCE_ITEM_GESTURE_PWD + tag;
        // The store lookup runs before the input check, so it happens even when newPwd is null or
        // empty.
        String gestureMD5Pwd = MXAPI.getInstance(context).getValue(context, key);
        if(newPwd == null || "".equals(newPwd)){
            return false;
        }
        //如果能在新writeablePreference 获取到手势密码，则直接开始校验，
        if(!"".equals(gestureMD5Pwd) && gestureMD5Pwd != null){
            return newPwd.equals(gestureMD5Pwd);
        }
        //原手势密码 移植
        String oldPwdMD5 = sp.getString(key, "");
        if(!oldPwdMD5.equals("")){
            // The value is written to the store before the old entry is removed, so one copy
            // exists at each step; commit() makes the removal synchronous.
            MXAPI.getInstance(context).saveKeyValue(context,key,oldPwdMD5);
            sp.edit().remove(key).commit();
            // Reads the value back from the store, so the comparison uses what the store now
            // returns rather than the old file's copy.
            gestureMD5Pwd = MXAPI.getInstance(context).getValue(context, key);
        }else{
            //如果原文件获取到的内容是个空的字符串，则直接返回错误
            return false;
        }
        //如果新writeablePreference获取到的字符是空字符串，则直接返回错误，否则返回校验结果
        if("".equals(gestureMD5Pwd) || gestureMD5Pwd == null){
            // Reached when the store gives back an empty or null value after migration.
            return false;
        }else{
            return newPwd.equals(gestureMD5Pwd);
        }
}
    public static boolean isInitGesturePwd(Context context,String tag){
        // Reports whether a gesture password exists in either place without moving anything: true
        // if the store value is non-empty, or if the store is empty but the old file holds a
        // non-empty value. Example: store "" and old "ab12" gives true, and both empty gives
        // false.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        String key = PREFERENCE_ITEM_GESTURE_PWD + tag;
        String oldPwdMD5 = sp.getString(key, "");
        String newGesturePwd = MXAPI.getInstance(context).getValue(context,key);
        if("".equals(newGesturePwd)||newGesturePwd == null){
            if(oldPwdMD5.equals("")){
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }
    public static void saveGesturePwd(Context context,String tag,String md5Pwd){
        // Writes the store first, then deletes the old file entry, so later checks take the direct
        // store path in checkGesturePwd.
        MXAPI.getInstance(context).saveKeyValue(context,PREFERENCE_ITEM_GESTURE_PWD + tag,md5Pwd);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        String key = PREFERENCE_ITEM_GESTURE_PWD + tag;
        //删除旧文件中的这一key-value
        sp.edit().remove(key).commit();
    }
    /**
     * Clears both places: the old entry is removed and the store gets "", after which
     * isInitGesturePwd and checkGesturePwd both return false for this tag.
     */
    public static void resetGesturePwd(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().remove(PREFERENCE_ITEM_GESTURE_PWD + tag).commit();
        MXAPI.getInstance(context).saveKeyValue(context,PREFERENCE_ITEM_GESTURE_PWD + tag,"");
    }

    /**
     * Written with commit(), so the flag is on disk before the call returns; isGesturePwdEnable
     * defaults to false when it was never set.
     */
    public static void enableGesturePwd(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + tag,true).commit();
    }
    public static void disableGesturePwd(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + tag,false).commit();
    }
    /**
     * Stores the isInit argument as the fingerprint flag for this tag; isInitFingerPrintIdentify
     * reads it with default false.
     */
    public static void reSetFingerPrintIdentify(Context context, String tag,boolean isInit){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_FINGER_PRINT + tag,isInit).commit();
    }
    public static boolean isInitFingerPrintIdentify(Context context, String tag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_FINGER_PRINT + tag,false);
    }
    /**
     * Not tagged, so one privacy answer covers every account; false until setPrivacyAccept stores
     * true.
     */
    public static boolean isPrivacyAccepted(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_PRIVACY_ALLOWED,false);
    }
    public static void setPrivacyAccept(Context context,boolean isAccept){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_PRIVACY_ALLOWED,isAccept).apply();
    }
    /**
     * Defaults to true, so the hint counts as shown until setConversationTopicQuickHintInvisible
     * stores false.
     */
    public static boolean isConversationTopicQuickHintShow(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_CONVERSATION_TOPIC_QUICK_INPUT_HINT,true);
    }
    /**
     * The key has no tag appended, so a single value is shared by every tag; it defaults to true.
     */
    public static boolean getContactSelectDeptContainChildTip(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_CONTACT_SELECT_DEPT_CONTAIN_CHILD_TIP,true);
    }
    public static void setContactSelectDeptContainChildTip(Context context,String tag, boolean show){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_CONTACT_SELECT_DEPT_CONTAIN_CHILD_TIP,show).commit();
    }
    public static void setConversationTopicQuickHintInvisible(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_CONVERSATION_TOPIC_QUICK_INPUT_HINT,false).commit();
    }

    /**
     * Per-tag speaker flag that defaults to false, meaning the speaker counts as on until
     * turnOffSpeaker stores true.
     */
    public static boolean isSpeakerClosed(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);

        return sp.getBoolean(PREFERENCE_SYSTEM_SETTING_AUDIO_SPEAKER_TURN_OFF + tag,false);
    }

    public static void turnOffSpeaker(Context context,String tag,boolean turnOff){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_SYSTEM_SETTING_AUDIO_SPEAKER_TURN_OFF + tag,turnOff).commit();
    }

    /**
     * Sets the per-tag track flag to true with commit(); hideGestureTrack writes false under the
     * same key.
     */
    public static void showGestureTrack(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_TRACK_SHOW + tag,true).commit();
    }

    public static void hideGestureTrack(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_TRACK_SHOW + tag,false).commit();
    }
    /**
     * Defaults to true, so the gesture track is shown for a tag until hideGestureTrack has been
     * called.
     */
    public static boolean isGestureTrackShow(Context context,String tag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_ITEM_GESTURE_TRACK_SHOW + tag, true);
    }
    public static boolean isGesturePwdEnable(Context context,String tag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + tag,false);
    }
    /**
     * Not tagged, so this setting applies across all accounts; it defaults to false when unset.
     */
    public static void setGesturePwdViewEnable(Context context,boolean enable){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_VIEW,enable).commit();
    }
    public static boolean isGesturePwdViewEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_ITEM_GESTURE_PWD_VIEW,false);
    }

    /**
     * False until closeGestureTrackDialogShowed records true for this tag; nothing here sets it
     * back to false.
     */
    public static boolean isCloseGestureTrackDialogShowed(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        String key = PREFERENCE_ITEM_FIRST_TIME_SHOW_CLOSE_GESTURE_TRACK_DIALOG + tag;
        return sp.getBoolean(key,false);
    }

    public static void closeGestureTrackDialogShowed(Context context,String tag){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        String key = PREFERENCE_ITEM_FIRST_TIME_SHOW_CLOSE_GESTURE_TRACK_DIALOG + tag;
        sp.edit().putBoolean(key,true).commit();
    }

    //end  手势密码相关配置---------------

    public static String getRecentImage(Context context){
        // Returns null, not "", when no image path has been saved.
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE_RECENT_IMAGE,
                Context.MODE_PRIVATE);
        return sp.getString(MX_SHARED_PREFRENCE_RECENT_IMAGE_IMAGEPATH,null);
    }
    public static void setRecentImage(Context context, String imagePath){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE_RECENT_IMAGE,
                Context.MODE_PRIVATE);
        sp.edit().putString(MX_SHARED_PREFRENCE_RECENT_IMAGE_IMAGEPATH,imagePath).commit();
    }
    public static boolean isDebugEnable(Context context){
        // MODE_MULTI_PROCESS asks the platform to reload the file when another process may have
        // changed it; every accessor on this file uses that mode. The debug flag defaults to
        // false.
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(MX_SHARED_PREFRENCE_DEBUG_ENABLE,false);
    }
    public static boolean isSafetySocksEnable(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(MX_SHARED_PREFRENCE_SAFETYSOCKS_ENABLE,false);
    }
    /**
     * Returns null when no filter URL was saved; passing null to setSafetySocksFilterUrl removes
     * the key through putString.
     */
    public static String getSafetySocksFilterUrl(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getString(MX_SHARED_PREFRENCE_SAFETYSOCKS_FILTER_URL_KEY,null);
    }
    public static void setSafetySocksEnable(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(MX_SHARED_PREFRENCE_SAFETYSOCKS_ENABLE,value).commit();
    }
    public static void setDebugEnable(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(MX_SHARED_PREFRENCE_DEBUG_ENABLE,value).commit();
    }
    public static void setSafetySocksFilterUrl(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString(MX_SHARED_PREFRENCE_SAFETYSOCKS_FILTER_URL_KEY,value).commit();
    }
    /**
     * Stored in its own private file under a single key; getFailScreenShotMsg returns null until a
     * value is saved.
     */
    public static void setFailScreenShotMsg(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE_SCREENSHOT_MSG,
                Context.MODE_PRIVATE);
        sp.edit().putString(MX_SHARED_PREFRENCE_SCREENSHOT_MSG_ELE,value).commit();
    }
    public static String getFailScreenShotMsg(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE_SCREENSHOT_MSG,
                Context.MODE_PRIVATE);
        return sp.getString(MX_SHARED_PREFRENCE_SCREENSHOT_MSG_ELE,null);
    }
    public static void setFromLastSeenFinished(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED,value).commit();
    }

    /**
     * Defaults to false when setFromLastSeenFinished has never written the flag.
     */
    public static boolean isFromLastSeenFinished(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED,false);
    }

    /**
     * Read from the multi-process file with default false.
     */
    public static boolean hasLastSeenMsg(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE,false);
    }

    /**
     * Popup state lives in the multi-process file, so a value committed in one process can be read
     * by another.
     */
    public static void setPopupShowed(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(MX_SHARED_PREFRENCE_POPUP_SHOWED,value).commit();
    }
    public static boolean isPopupShowed(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(MX_SHARED_PREFRENCE_POPUP_SHOWED,false);
    }
    public static void setPopupArticle(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString(MX_SHARED_PREFRENCE_POPUP_ARTICLE,value).commit();
    }
    /**
     * The popup string getters default to "" rather than null, unlike the screenshot and
     * recent-image getters.
     */
    public static String getPopupArticle(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getString(MX_SHARED_PREFRENCE_POPUP_ARTICLE,"");
    }
    public static void setPopupUrl(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString(MX_SHARED_PREFRENCE_POPUP_URL,value).commit();
    }
    public static String getPopupUrl(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getString(MX_SHARED_PREFRENCE_POPUP_URL,"");
    }
    public static void setPopupInvalidTime(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString(MX_SHARED_PREFRENCE_POPUP_INVALID_TIME,value).commit();
    }
    /**
     * The invalid time is kept as a string exactly as given; no parsing or time comparison happens
     * here.
     */
    public static String getPopupInvalidTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getString(MX_SHARED_PREFRENCE_POPUP_INVALID_TIME,"");
    }
    public static void setPopupConversationId(Context context,int value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID,value).commit();
    }
    /**
     * Returns -1 when no conversation id has been stored.
     */
    public static int getPopupConversationId(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getInt(MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID,-1);
    }

    /**
     * Returns -1 until setMqttClientHash stores a value; the value is committed synchronously to
     * the multi-process file.
     */
    public static int getMqttClientHash(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getInt(MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH,-1);
    }

    public static void setMqttClientHash(Context context,int value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH,value).commit();
    }

    public static void setMqttDetectorHash(Context context,int value){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH,value).commit();
    }

    /**
     * Returns -1 until setMqttDetectorHash stores a value.
     */
    public static int getMqttDetectorHash(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getInt(MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH,-1);
    }

    /**
     * Reads PREFERENCE_WEBVIEW_CACHE_INITED from the multi-process file, defaulting to false.
     */
    public static boolean isWebviewCacheUsed(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(PREFERENCE_WEBVIEW_CACHE_INITED,false);
    }

    public static void setWebviewCacheUsed(Context context, boolean used){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(PREFERENCE_WEBVIEW_CACHE_INITED, used).commit();
    }

    /**
     * Committed synchronously; isMailChatDataFixed returns false until true is stored here.
     */
    public static void setMailChatDataFixed(Context context, boolean isFixed){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED, isFixed).commit();
    }
    public static boolean isMailChatDataFixed(Context context){
        SharedPreferences sp = context.getSharedPreferences(MX_SHARED_PREFRENCE,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED, false);
    }

    //begin 私密会话----------
    public static boolean isOpenSecretPasswordProtection(Context context, String tag) {
        // Per-tag flag, false when never set through turnOnSecretPasswordProtection.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        boolean isOpen = sp.getBoolean(PREFERENCE_OPEN_SECRET_CONVERSATION + tag, false);
        return isOpen;
    }

    public static void turnOnSecretPasswordProtection(Context context, String tag, boolean on) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);

        sp.edit().putBoolean(PREFERENCE_OPEN_SECRET_CONVERSATION + tag, on).commit();
    }
    //end 私密会话

    //begin apk 校验-----------
    public static boolean getApkVerity(Context context, String tag) {
        // Seeds the stored string on first use: if it is empty or absent, the current gesture
        // password enable flag for the tag is written as "true" or "false". Once the string is
        // non-empty, later changes to the gesture flag no longer affect this result. Example:
        // never set and gesture enabled means "true" is stored and true is returned.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        boolean enable = false;
        if (TextUtils.isEmpty(sp.getString(PREFERENCE_OPEN_APK_VERIFY + tag, ""))) {
            enable = isGesturePwdEnable(context, tag);
            setApkVerity(context, tag, String.valueOf(enable));
        }
        // getSharedPreferences hands back the same instance for the same name within a process, so
        // the value committed by setApkVerity is visible here. Boolean.valueOf gives true only for
        // "true", ignoring case.
        return Boolean.valueOf(sp.getString(PREFERENCE_OPEN_APK_VERIFY + tag, "false"));
    }

    /**
     * Takes a string, not a boolean: only "true" in any case reads back as true, and an empty
     * string makes the next getApkVerity seed the value again from the gesture flag.
     */
    public static void setApkVerity(Context context, String tag, String apkVerity) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE);
        sp.edit().putString(PREFERENCE_OPEN_APK_VERIFY + tag, apkVerity).commit();
    }
    //end apk校验
}
