/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {

    /**
     * The colour a CSS-style colour string names, or defaultColor if it cannot be parsed.
     */
    public static int e(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
