/*
 * Reads an integer support level from the system UI package's manifest meta-data and caches it in
 * static fields. The cache is refreshed at most once per 24 hours. The V2 and V3 checks compare
 * that cached level against fixed minimums.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushSupportChecker {
    private static long lastCheckTime = 0;
    private static int cachedSupportVersion = 0;

    public static int getPushSupportVersion(Context context) {
        long checkTime;
        // With no context the cached value is returned, which is 0 before any successful read.
        if (context == null) return cachedSupportVersion;
        checkTime = System.currentTimeMillis();
        // The abs makes a clock moved backwards by more than a day also trigger a re-read.
        if (Math.abs(checkTime - lastCheckTime) > 1000 * 3600 * 24) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    "com.android.systemui", PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // Bundle.getInt returns 0 when the key is missing.
                    cachedSupportVersion = applicationInfo.metaData.getInt("SupportForPushVersionCode");
                    // The timestamp is saved only after a successful read, so a missing package,
                    // missing meta-data or an exception makes the next call retry.
                    lastCheckTime = checkTime;
                }
            } catch (Throwable e) {
                ErrorLogger.logError("exception occurred in getting systemui support version, exception: " + e);
            }
        }
        return cachedSupportVersion;
    }

    public static boolean isPushSupportedV2(Context c) {
        int ver = getPushSupportVersion(c);
        return ver >= 2;
    }

    public static boolean isPushSupportedV3(Context c) {
        int ver = getPushSupportVersion(c);
        return ver >= 3;
    }


}
