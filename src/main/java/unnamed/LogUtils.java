/*
 * Sends Weex page log lines to MXLog. log, e, error and logException use the fixed tag weex, while
 * debug takes the caller's tag and writes at debug level.
 */
package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Log lines of the Weex page components, written to the app log (MXLog).
 */
public class LogUtils {

    private static final String TAG = "weex";

    public static void log(String message) {
        MXLog.log(TAG, message);
    }

    public static void debug(String tag, String message) {
        MXLog.d(tag, message);
    }

    public static void e(String message) {
        MXLog.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        MXLog.e(TAG, message, throwable);
    }

    /**
     * Same as error; both write the message together with its throwable.
     */
    public static void logException(String message, Throwable throwable) {
        MXLog.e(TAG, message, throwable);
    }
}
