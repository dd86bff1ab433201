package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The placeholder shown when a list has no data: an icon above a line of text, set by the code or by the layout's
 * android:src and android:text.
 */
public class EmptyDataPlaceholderView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public EmptyDataPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyDataPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.src, android.R.attr.text});
        iconView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();
    }

    public void setPlaceholderIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setPlaceholderText(String text) {
        textView.setText(text);
    }
}
