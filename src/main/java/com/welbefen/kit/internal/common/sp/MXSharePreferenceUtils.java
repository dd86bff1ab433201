/*
 * Wraps one private SharedPreferences file. An instance opens the file once and reads and writes
 * any keys, while the static helpers open the same file from a Context on every call and use fixed
 * keys. Because both paths share the file, a value saved through saveString under a helper's key
 * string is read back by that helper. Every write uses commit, which writes synchronously on the
 * calling thread.
 */
package com.welbefen.kit.internal.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key-value settings in one preference file. getString(key) gives "NO_UNIQUE_IDENTIFIER"
 * for a key never saved; the static helpers keep the theme, event upload and server address
 * settings in the same file.
 */
public class MXSharePreferenceUtils {
    private static final String PREFERENCE_NAME = "mx_share_preference";
    /**
     * Returned by the one-argument getString for a missing key, so that method never yields null
     * for one; a stored value equal to this text cannot be told apart from a missing key.
     */
    private static final String DEFAULT_STRING = "NO_UNIQUE_IDENTIFIER";
    private static final String KEY_CURRENT_APP_VERSION = "current_app_version";
    private static final String KEY_LAST_UPLOAD_EVENTS_TIME = "last_upload_events_time";
    private static final String KEY_LAST_UPLOAD_START_APP_TIME = "last_upload_start_app_time";
    private static final String KEY_NEWEST_FOREGROUND_TIME = "newest_foreground_time";
    private static final String KEY_MANAGER_THEME_SKIN = "manager_theme_skin";
    private static final String KEY_STORE_THEME_SKIN = "store_theme_skin";
    private static final String KEY_YD_SYSTEM_ADDRESS = "yd_system_address";

    /**
     * Opened once in the constructor, whereas the static methods look the file up again on each
     * call.
     */
    private final SharedPreferences sp;

    public MXSharePreferenceUtils(Context context) {
        sp = preferences(context);
    }

    /**
     * MODE_PRIVATE keeps the file to the calling app, and the same name always opens the same
     * file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // The boolean that commit returns is ignored here and in every other write.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return sp.getString(key, DEFAULT_STRING);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveInteger(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public int getInteger(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    /**
     * Gives 0 for a missing key, which cannot be told apart from a stored 0.
     */
    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static String getCurrentAppVersion(Context context) {
        // An empty string, not the DEFAULT_STRING marker, means no version was saved.
        return preferences(context).getString(KEY_CURRENT_APP_VERSION, "");
    }

    public static void saveCurrentAppVersion(Context context, String version) {
        preferences(context).edit().putString(KEY_CURRENT_APP_VERSION, version).commit();
    }

    /**
     * 0 means no upload time has been saved yet.
     */
    public static long getLastUploadEventsTime(Context context) {
        return preferences(context).getLong(KEY_LAST_UPLOAD_EVENTS_TIME, 0L);
    }

    public static void saveLastUploadEventsTime(Context context, long time) {
        preferences(context).edit().putLong(KEY_LAST_UPLOAD_EVENTS_TIME, time).commit();
    }

    public static long getLastUploadStartAppTime(Context context) {
        return preferences(context).getLong(KEY_LAST_UPLOAD_START_APP_TIME, 0L);
    }

    public static void saveLastUploadStartAppTime(Context context, long time) {
        preferences(context).edit().putLong(KEY_LAST_UPLOAD_START_APP_TIME, time).commit();
    }

    /**
     * Stores the current time as the latest time the app came to the foreground.
     */
    public static void saveNewestForegroundTime(Context context) {
        // Stores wall-clock milliseconds since the epoch, so changing the device clock shifts the
        // stored value.
        preferences(context).edit().putLong(KEY_NEWEST_FOREGROUND_TIME, System.currentTimeMillis()).commit();
    }

    public static long getNewestForegroundTime(Context context) {
        return preferences(context).getLong(KEY_NEWEST_FOREGROUND_TIME, 0L);
    }

    /**
     * The manager and store skins use separate keys, so saving one leaves the other untouched.
     */
    public static String getManagerThemeSkin(Context context) {
        return preferences(context).getString(KEY_MANAGER_THEME_SKIN, "");
    }

    public static void saveManagerThemeSkin(Context context, String themeId) {
        preferences(context).edit().putString(KEY_MANAGER_THEME_SKIN, themeId).commit();
    }

    public static String getStoreThemeSkin(Context context) {
        return preferences(context).getString(KEY_STORE_THEME_SKIN, "");
    }

    public static void saveStoreThemeSkin(Context context, String themeId) {
        preferences(context).edit().putString(KEY_STORE_THEME_SKIN, themeId).commit();
    }

    public static String getYdSystemAddress(Context context) {
        // Empty when no address was saved.
        return preferences(context).getString(KEY_YD_SYSTEM_ADDRESS, "");
    }

    public static void saveYdSystemAddress(Context context, String address) {
        preferences(context).edit().putString(KEY_YD_SYSTEM_ADDRESS, address).commit();
    }
}
