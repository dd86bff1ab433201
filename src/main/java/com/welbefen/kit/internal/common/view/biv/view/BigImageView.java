package com.welbefen.kit.internal.common.view.biv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a large image and its progress indicator.
 */
public class BigImageView extends FrameLayout {

    public BigImageView(Context context) {
        super(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
