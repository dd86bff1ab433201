/*
 * Reads the default display's metrics and returns the screen's width and height in pixels, in that
 * order.
 */
package com.welbefen.kit.ui.widget.richeditor.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindowUtil {


    /**
     * 获取手机屏幕尺寸
     *
     * @param context
     * @return int[]{width, height}
     */
    public static int[] getScreenSize(Context context) {
        // The context must be non-null and able to return the window service, because the result
        // is used without a check.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int[] screenSize = new int[2];
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenSize[0] = outMetrics.widthPixels;
        screenSize[1] = outMetrics.heightPixels;
        return screenSize;
    }
}
