package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Debug lines of the kit, under the debug log tag.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void d(String tag, String message) {
        MXLog.log(MXLog.DEBUG, "[" + tag + "] " + message);
    }
}
