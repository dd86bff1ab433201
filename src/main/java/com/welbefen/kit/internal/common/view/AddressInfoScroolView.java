/*
 * Vertical scroll container whose scrollToView smoothly scrolls so the given view's top edge
 * reaches the top; getTop is relative to the view's parent, so this lines up for views placed
 * directly in the scroll content.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class AddressInfoScroolView extends ScrollView {
    public AddressInfoScroolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddressInfoScroolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressInfoScroolView(Context context) {
        super(context);
    }

    public void scrollToView(View view) {
        int scrollY = view.getTop();
        smoothScrollTo(0, scrollY);
    }
}
