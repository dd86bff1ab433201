package unnamed;

import com.alibaba.idst.nls.internal.utils.JoyPrint;

/**
 * Log lines of the speech client, printed through the speech SDK's printer (only while it is
 * enabled).
 */
public final class NlsLog {

    private NlsLog() {
    }

    public static void debug(String tag, String message) {
        JoyPrint.b(tag, message);
    }

    public static void info(String tag, String message) {
        JoyPrint.e(tag, message);
    }

    public static void warn(String tag, String message) {
        JoyPrint.c(tag, message);
    }

    public static void error(String tag, String message) {
        JoyPrint.c(tag, message);
    }
}
