/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class WXFrameLayout extends FrameLayout {

    public WXFrameLayout(Context context) {
        super(context);
    }

    /**
     * Removes a gesture listener; none is ever registered here.
     */
    public void d(Object gestureListener) {
    }
}
