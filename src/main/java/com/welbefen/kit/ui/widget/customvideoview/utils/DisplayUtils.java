package com.welbefen.kit.ui.widget.customvideoview.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp to whole pixels, rounded to the nearest.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
