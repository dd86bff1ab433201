/*
 * An abstract ProgressBar base that creates a ThemeDelegate from the XML attributes. refreshTheme
 * passes through to the subclass's innerRefreshTheme only when the delegate supports theming. The
 * delegate is assigned after the superclass constructor, so subclasses refresh only after super()
 * returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link android.widget.ProgressBar} 控件主题方案
 */
public abstract class MXThemeBaseProgressBar extends ProgressBar implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseProgressBar(Context context) {
        this(context, null);
    }

    public MXThemeBaseProgressBar(Context context, AttributeSet attrs) {
        // Defaults to the platform's progressBarStyle attribute, as ProgressBar itself does.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public MXThemeBaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
