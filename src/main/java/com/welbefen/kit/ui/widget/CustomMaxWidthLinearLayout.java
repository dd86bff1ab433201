package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.common.util.WindowUtils;

/**
 * 宽度最大为245dp的LinearLayout
 */
public class CustomMaxWidthLinearLayout extends LinearLayout {

    public CustomMaxWidthLinearLayout(Context context) {
        super(context);
    }

    public CustomMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with at most 245 dp, or less when the parent's width spec is smaller. The width never
        // exceeds 245 dp, even when the parent offers more.
        int maxWidth = WindowUtils.dip2px(getContext(), 245);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxWidth = Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        }
        int specWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

        super.onMeasure(specWidth, heightMeasureSpec);
    }
}
