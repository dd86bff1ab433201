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
        // Ignores the parent's width spec and always measures with at most 245 dp. The width never
        // exceeds 245 dp, even when the parent offers more.
        int specWidth = MeasureSpec.makeMeasureSpec(WindowUtils.dip2px(getContext(), 245), MeasureSpec.AT_MOST);

        super.onMeasure(specWidth, heightMeasureSpec);
    }
}
