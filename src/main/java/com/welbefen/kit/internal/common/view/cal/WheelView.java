/*
 * A bare View subclass with no drawing or state of its own, creatable from code or from layout
 * XML.
 */
package com.welbefen.kit.internal.common.view.cal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel a WheelChangeListener is told about.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
