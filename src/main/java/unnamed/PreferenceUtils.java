/*
 * Static pass-throughs to PreferenceHelper's resource-backed config lookups, plus the app's
 * version code and name from its own PackageInfo. The aliases return identical results, and
 * getLong and getFloat without a default fall back to 0. The version lookups never throw: an
 * unresolved package gives 0 or an empty name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's configuration values by key (the same resources as PreferenceHelper), and the app's
 * own version.
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key) {
        return PreferenceHelper.getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceHelper.getBoolean(context, key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return PreferenceHelper.getString(context, key);
    }

    public static String readString(Context context, String key) {
        return PreferenceHelper.getString(context, key);
    }

    public static String getConfigString(Context context, String key) {
        return PreferenceHelper.getString(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return PreferenceHelper.getString(context, key);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceHelper.getInt(context, key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        return PreferenceHelper.getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return PreferenceHelper.getLong(context, key, defaultValue);
    }

    public static float getFloat(Context context, String key) {
        return PreferenceHelper.getFloat(context, key, 0f);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details, since only versionCode and versionName
            // are read from the result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception becomes null, which getVersionCode turns into 0 and
            // getVersionName into an empty string.
            return null;
        }
    }

    /** The app's version code, 0 when unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    /** The version the upgrade check reports to the server: the app's version code. */
    public static int getBaseServerSource(Context context) {
        return getVersionCode(context);
    }

    /** The app's version name, "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A null versionName is also mapped to an empty string, so callers never receive null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static String getStringValue(Context context) {
        return getVersionName(context);
    }
}
