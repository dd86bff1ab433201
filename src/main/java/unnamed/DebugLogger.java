/*
 * Passes each tunnel debug message unchanged to MXLog at its APPTUNNEL_DEBUG_LOG level.
 */
package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * The tunnel's debug log.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String message) {
        MXLog.log(MXLog.APPTUNNEL_DEBUG_LOG, message);
    }
}
