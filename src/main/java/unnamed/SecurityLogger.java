/*
 * Writes debug and error entries to Android's log under the fixed tag "Security", with the
 * caller's tag string put directly before the message and no separator between them.
 */
package unnamed;

import android.util.Log;

/**
 * Logs messages of the TLS and certificate checks.
 */
public final class SecurityLogger {
    private static final String TAG = "Security";

    private SecurityLogger() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(TAG, tag + message);
    }

    public static void logErrorMessage(String tag, String message) {
        Log.e(TAG, tag + message);
    }
}
