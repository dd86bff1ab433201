/*
 * Writes push message parsing lines to the Android log under the tag mcssdk, at debug or error
 * level; logError is the same as error.
 */
package unnamed;

import android.util.Log;

/**
 * Log of the push message parsing and statistics.
 */
public final class Logger4 {
    private static final String TAG = "mcssdk";

    private Logger4() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logError(String message) {
        error(message);
    }
}
