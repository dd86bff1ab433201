package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.welbefen.android.core.common.utils.AppContextHolder;

/**
 * Whether the Weex components log their debug output: only in a debuggable build of the app.
 */
final class DebugConfig {

    private DebugConfig() {
    }

    static boolean isDebug() {
        Context context = AppContextHolder.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
