/*
 * Looks up app resources by name through getIdentifier, and returns null or the caller's default
 * when no resource of that name and type exists. getLong and getBoolean first try the typed
 * resource, then fall back to a string resource of the same name, so a number or flag may be
 * stored either way. getInt narrows getLong.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * App resources looked up by name. A name with no resource gives null or the default; numbers and
 * flags may also be given as string resources.
 */
public class ConfigResourceUtil {

    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type;
        // every caller treats 0 as absent.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = id(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static String[] getStringArray(Context context, String name) {
        int id = id(context, name, "array");
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    public static int getInt(Context context, String name, int defaultValue) {
        // The cast keeps the low 32 bits, so "4294967297" from a string resource becomes 1.
        return (int) getLong(context, name, defaultValue);
    }

    public static long getLong(Context context, String name, long defaultValue) {
        int id = id(context, name, "integer");
        if (id != 0) {
            return context.getResources().getInteger(id);
        }
        String text = getString(context, name);
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed first, so " 42 " gives 42; text such as "4.2" or "abc" throws
            // and yields the default.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        int id = id(context, name, "bool");
        if (id != 0) {
            return context.getResources().getBoolean(id);
        }
        String text = getString(context, name);
        // Boolean.parseBoolean is true only for "true" in any case, so non-empty text such as
        // "yes" or "1" gives false, not the default.
        return TextUtils.isEmpty(text) ? defaultValue : Boolean.parseBoolean(text.trim());
    }
}
