/*
 * Reads the display width and height in pixels from DisplayMetrics, using either the system
 * Resources or a given Context's resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * The display size in pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The no-argument forms need no Context and read the system Resources.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The Context forms read that context's own resources.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
