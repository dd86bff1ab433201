/*
 * A text view that always reports itself focused, so marquee scrolling, which TextView runs only
 * for a focused or selected view, keeps going without real input focus.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.MXVariableTextView;

public class MarqueeTextView
        extends MXVariableTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }    @Override
    public boolean isFocused() {
        return true;
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
