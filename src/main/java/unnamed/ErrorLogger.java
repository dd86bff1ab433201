package unnamed;

import android.util.Log;

/**
 * Writes the push client's diagnostic messages and errors to the Android log.
 */
public final class ErrorLogger {

    private static final String TAG = "PushLog";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message, Object value) {
        Log.d(tag, message + value);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
