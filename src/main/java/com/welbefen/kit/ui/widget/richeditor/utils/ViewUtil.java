/*
 * Lays out a view with no parent: the width is exact and the height is at most the given value.
 * The view is then laid out again at its measured size.
 */
package com.welbefen.kit.ui.widget.richeditor.utils;

import android.view.View;

public class ViewUtil {

    public static void layoutView(View v, int width, int height) {
        v.layout(0, 0, width, height);

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);

        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
}
