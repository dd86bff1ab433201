/*
 * Colors a text view's text and its relative compound drawables from theme group "group-4", adding
 * that on top of the title-bar text view it extends. The constructor keeps the ThemeParams from
 * ThemeParams.getInstance and calls refreshTheme once. Both
 * setCompoundDrawablesRelativeWithIntrinsicBounds overloads call refreshTheme again, so drawables
 * set later are tinted too. Colors change only for a remote theme or a title-bar style other than
 * 0.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 可以动态作用相对Drawable颜色的TextView
 */
public class MXThemeTextCompoundDrawableTextView extends MXThemeTitleBarTextView {

    /**
     * Kept so the drawable setters can call refreshTheme again with the same parameters the
     * constructor used.
     */
    private ThemeParams mThemeParams;

    public MXThemeTextCompoundDrawableTextView(Context context) {
        this(context, null);
    }

    public MXThemeTextCompoundDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTextCompoundDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeParams = ThemeParams.getInstance(context);
        refreshTheme(mThemeParams);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // With a local theme and title-bar style 0 neither the text nor the drawables are touched.
        if (params.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            delegate.setTextColorFromThemeGroupColor(this);
            delegate.setTextViewCompoundDrawableColor(this, delegate.getThemeGroupColorInt());
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        // Tints the drawables that were just set; without this call they keep their own colors
        // until the next theme refresh.
        refreshTheme(mThemeParams);
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        refreshTheme(mThemeParams);
    }
}
