/*
 * A text view whose compound drawables are tinted with the group "group-4" color. The tint is
 * applied when the view is built and again whenever drawables are set through the resource-id
 * overload.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeCompoundDrawableTextView extends MXThemeBaseTextView {

    /**
     * Kept from construction so the drawable setter below can refresh with the same ThemeParams.
     */
    private ThemeParams mThemeParams;

    public MXThemeCompoundDrawableTextView(Context context) {
        this(context, null);
    }

    public MXThemeCompoundDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeCompoundDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeParams = ThemeParams.getInstance(context);
        refreshTheme(mThemeParams);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        delegate.setTextViewCompoundDrawableRelativeColor(this, delegate.getThemeGroupColorInt());
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // The theme is reapplied right after new drawables are set, so they get the tint too. Only
        // this int overload re-tints; setters that take Drawable objects do not.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        refreshTheme(mThemeParams);
    }
}
