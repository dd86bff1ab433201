package unnamed;

import com.alibaba.idst.nls.internal.utils.JoyPrint;

/**
 * Debug log of the speech protocol classes, printed through the speech SDK's printer.
 */
public final class NlsLogger {

    private NlsLogger() {
    }

    public static void log(String tag, String message) {
        JoyPrint.b(tag, message);
    }
}
