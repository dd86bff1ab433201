/*
 * Checks for the main thread by comparing the caller's Looper with the main Looper.
 */
package unnamed;

import android.os.Looper;

public final class WXThreadUtils {

    private WXThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
