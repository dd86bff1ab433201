/*
 * Holds a device tag built once from Build.BRAND and Build.MODEL with "_2" appended, a lazily set
 * mode that getMode always resolves to ll.NORMAL, and a helper that makes an activity's window
 * fullscreen.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class WindowUtils2 {
    private static final String deviceTag;
    private static volatile com.amap.api.col.n3.ll cachedMode;

    public static com.amap.api.col.n3.ll getMode() {
        // Double-checked initialization; the field is volatile so that the value set inside the
        // lock is visible to other threads.
        if (cachedMode == null) {
            synchronized (WindowUtils2.class) {
                if (cachedMode == null) {
                    cachedMode = com.amap.api.col.n3.ll.NORMAL;
                }
            }
        }
        return cachedMode;
    }

    public static void enableFullscreen(Activity activity) {
        // A null activity or one that is finishing is left unchanged.
        if (activity != null && !activity.isFinishing()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    static {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BRAND);
        sb.append(":");
        sb.append(Build.MODEL);
        sb.append("_2");
        deviceTag = sb.toString();
    }
}
