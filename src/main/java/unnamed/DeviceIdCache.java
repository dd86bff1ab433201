/*
 * Keeps one device identifier for the whole process in a volatile static field, which starts out
 * empty. Reads return the cached value under the class lock. A save first checks the value with
 * ReportUtils.isValid, then passes it to EventTracker with the fixed name and key, and only then
 * updates the field.
 */
package unnamed;

import android.content.Context;

public class DeviceIdCache {
    private static volatile String deviceId = "";
    private static volatile boolean initialized = false;
    private static final String PREF_KEY = "umidtk";
    private static final String PREF_NAME = "xxxwww_v2";

    private static String resolveDeviceId(Context context, String first) {
        // The caller's value wins unless it is empty or equals the fixed run of zeros. After that,
        // the placeholder from PlaceholderProvider is tried.
        if (!ReportUtils.isEmpty(first) && !ReportUtils.isEqual(first, "000000000000000000000000")) {
            return first;
        }
        String second = PlaceholderProvider.getPlaceholder(context);
        // A placeholder containing "?" is discarded, so it yields the same empty result as no
        // placeholder.
        if (second != null && second.contains("?")) {
            second = "";
        }
        if (!ReportUtils.isEmpty(second)) {
            return second;
        }
        return "";
    }

    public static synchronized String getDeviceId(Context context) {
        String str;
        synchronized (DeviceIdCache.class) {
            str = deviceId;
        }
        return str;
    }

    public static String getEmptyDeviceId(Context context, int e) {
        return "";
    }

    /**
     * An invalid value changes nothing: it is neither tracked nor cached, and the previous
     * identifier stays.
     */
    private static synchronized void saveDeviceId(Context context, String deviceId) {
        synchronized (DeviceIdCache.class) {
            if (ReportUtils.isValid(deviceId)) {
                EventTracker.trackEvent(context, PREF_NAME, PREF_KEY, deviceId);
                DeviceIdCache.deviceId = deviceId;
            }
        }
    }
}
