/*
 * Sets a spannable text view's content color through the theme delegate. For a remote theme the
 * delegate picks the color itself; otherwise the delegate's group color string is parsed and
 * passed in. No group is set here, so the delegate's current group decides that string.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSpannableTextView extends MXThemeBaseSpannableTextView {

    public MXThemeSpannableTextView(Context context) {
        this(context, null);
    }

    public MXThemeSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams newThemeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        if (newThemeParams.getIsRemoteTheme()) {
            delegate.setTextViewContentColor(this);
        } else {
            // Color.parseColor throws IllegalArgumentException if the delegate's string is not a
            // valid color.
            delegate.setTextViewContentColor(this, Color.parseColor(delegate.getThemeGroupColorString()));
        }
    }
}
