package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.R;

/**
 * The app's configuration values, read by key. Each key is an app resource of that name
 * (res/values/config.xml): a bool, integer, string or string-array. A key with no resource gives
 * the default (false, 0, null). A value may be written as a string resource and read as a flag or
 * number, and a bool or integer resource reads as its text.
 */
public class PreferenceHelper {

    private static int id(Context context, String key, String type) {
        return context.getResources().getIdentifier(key, type, context.getPackageName());
    }

    public static boolean contains(Context context, String key) {
        return id(context, key, "bool") != 0 || id(context, key, "string") != 0
                || id(context, key, "integer") != 0 || id(context, key, "array") != 0;
    }

    public static String getString(Context context, String key) {
        Resources res = context.getResources();
        int id = id(context, key, "string");
        if (id != 0) {
            return res.getString(id);
        }
        id = id(context, key, "bool");
        if (id != 0) {
            return String.valueOf(res.getBoolean(id));
        }
        id = id(context, key, "integer");
        if (id != 0) {
            return String.valueOf(res.getInteger(id));
        }
        return null;
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getStringByName(Context context, String name) {
        return getString(context, name);
    }

    /**
     * The class name of a custom activity configured under the key, or null.
     */
    public static String getCustomActivityName(Context context, String key) {
        return getString(context, key);
    }

    public static String[] getStringArray(Context context, String key) {
        int id = id(context, key, "array");
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        int id = id(context, key, "bool");
        if (id != 0) {
            return context.getResources().getBoolean(id);
        }
        String text = getString(context, key);
        return TextUtils.isEmpty(text) ? defaultValue : Boolean.parseBoolean(text.trim());
    }

    public static boolean isEnabled(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean isFlagSet(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean isSet(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return (int) getLong(context, key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        int id = id(context, key, "integer");
        if (id != 0) {
            return context.getResources().getInteger(id);
        }
        String text = getString(context, key);
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        String text = getString(context, key);
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The android.resource:// address of one of the app's resources.
     */
    public static Uri resourceUri(Context context, int resId) {
        Resources res = context.getResources();
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resId))
                .appendPath(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId))
                .build();
    }

    /**
     * The name shown for a secret chat in place of its conversation name.
     */
    public static String getSecretChatName(Context context) {
        return context.getString(R.string.mx_conversation_secret);
    }
}
