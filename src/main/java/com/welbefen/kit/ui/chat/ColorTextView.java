/*
 * A TextView that keeps one GradientDrawable and sets it as its background whenever a colour is
 * given.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tag label: text drawn on a rounded background of the tag's colour.
 */
public class ColorTextView extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A corner radius of 4 dp converted to pixels; for example, density 2 gives 8 px.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
    }

    public void setCtvText(String text) {
        setText(text);
    }

    public void setCtvBackgroundColor(int color) {
        background.setColor(color);
        // The same drawable is reused and applied again each time; until this is first called, the
        // view has no rounded background.
        setBackground(background);
    }
}
