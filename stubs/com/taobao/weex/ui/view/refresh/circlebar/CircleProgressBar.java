/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.ui.view.refresh.circlebar;

import android.content.Context;
import android.view.View;

public class CircleProgressBar extends View {

    private int[] colorSchemeColors;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public void setColorSchemeColors(int... colors) {
        this.colorSchemeColors = colors;
    }
}
