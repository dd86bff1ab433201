/*
 * An abstract LinearLayout base that creates a ThemeDelegate from the XML attributes and runs the
 * subclass's innerRefreshTheme only when that delegate supports theming. Unlike most of the other
 * bases here, it also lets callers switch theme support at run time. The delegate is assigned
 * after the superclass constructor, so subclasses refresh after super() returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link LinearLayout} 主题方案的实现
 */
public abstract class MXThemeBaseLinearLayout extends LinearLayout implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeBaseLinearLayout(@Nullable Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBaseLinearLayout(@Nullable Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }

    protected abstract void innerRefreshTheme(ThemeParams params);

    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams params) {
        if(mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(params);
        }
    }

    /**
     * Turning support off makes later refreshTheme calls do nothing, but it leaves colors already
     * applied in place.
     */
    public void setIsSupportTheme(boolean isSupport) {
        mThemeDelegate.setIsSupportTheme(isSupport);
    }
}
