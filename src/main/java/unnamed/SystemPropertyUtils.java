package unnamed;

import java.lang.reflect.Method;

/**
 * Reads an Android system property (android.os.SystemProperties, not public API, through
 * reflection); the default when it cannot be read.
 */
public final class SystemPropertyUtils {

    private SystemPropertyUtils() {
    }

    public static String get(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
