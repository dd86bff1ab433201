package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Log lines of the push and tunnel code, written to the app log (MXLog).
 */
public class LogUtil {

    private static final String TAG = "mxpush";

    public static void log(String message) {
        MXLog.log(TAG, message);
    }

    public static void debug(String tag, String message) {
        MXLog.log(tag, message);
    }
}
