/*
 * A title-bar text view whose text and compound-drawable colors follow theme group group-1 and are
 * reapplied whenever its relative compound drawables are replaced. It keeps the ThemeParams it was
 * built with and passes them to refreshTheme from both setter overrides, so new icons get the same
 * tint as the text.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 标题栏的带图标的 {@link android.widget.TextView} 控件主题方案实现，
 * 图标变化时重新应用主题
 */
public class MXThemeTitleBarTextCompoundDrawableTextView extends MXThemeTitleBarTextView {

    /**
     * Assigned in the constructor and reused by both drawable setters as the params they refresh
     * with.
     */
    private ThemeParams mThemeParams;

    public MXThemeTitleBarTextCompoundDrawableTextView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarTextCompoundDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarTextCompoundDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeParams = ThemeParams.getInstance(context);
        // The parent constructor has already run refreshTheme through this class's override; this
        // call repeats it with the stored params.
        refreshTheme(mThemeParams);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate mThemeDelegate = getThemeDelegate();
        mThemeDelegate.setThemeGroup("group-1");
        if(params.getIsRemoteTheme()) {
            mThemeDelegate.setTextViewTextCompoundDrawableColor(this);
        } else {
            // Passing null makes the parent read the group-1 default color for styles 0 and 2.
            setupTextViewContentColor(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), null);
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        // Called after super so the newly set drawables are the ones that get tinted.
        refreshTheme(mThemeParams);
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        refreshTheme(mThemeParams);
    }
}
