/*
 * Logs a warning under a fixed tag that names a deprecated attribute and the attribute to use in
 * its place.
 */
package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

public class DeprecatedAttrLogger {

    static final String LOG_TAG = "PullToRefresh";

    public static void logDeprecatedAttr(String deprecatedAttr, String replacement) {
        MXLog.w(LOG_TAG, "You're using the deprecated " + deprecatedAttr + " attr, please switch over to " + replacement);
    }

}
