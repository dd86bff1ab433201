/*
 * An abstract AppCompatImageButton base that creates a ThemeDelegate from the XML attributes and
 * runs the subclass's innerRefreshTheme through refreshTheme only when that delegate supports
 * theming. Because the delegate is assigned after the superclass constructor, subclasses refresh
 * after super() returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link androidx.appcompat.widget.AppCompatImageButton} 控件主题方案
 */
public abstract class MXThemeBaseImageButton extends AppCompatImageButton implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseImageButton(Context context) {
        this(context, null);
    }

    public MXThemeBaseImageButton(Context context, AttributeSet attrs) {
        // Passes 0, so the two-argument constructor applies no default style attribute.
        this(context, attrs, 0);
    }

    public MXThemeBaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
}
