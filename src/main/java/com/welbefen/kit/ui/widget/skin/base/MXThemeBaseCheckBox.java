/*
 * An abstract AppCompatCheckBox base that builds a ThemeDelegate from the XML attributes and runs
 * the subclass's innerRefreshTheme only when that delegate supports theming. The delegate is
 * assigned after the superclass constructor, so subclasses refresh only after super() returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link androidx.appcompat.widget.AppCompatCheckBox} 控件主题方案
 */
public abstract class MXThemeBaseCheckBox extends AppCompatCheckBox implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseCheckBox(Context context) {
        this(context, null);
    }

    public MXThemeBaseCheckBox(Context context, AttributeSet attrs) {
        // Defaults to AppCompat's checkboxStyle attribute, so the two-argument constructor styles
        // the box as a plain AppCompatCheckBox would.
        this(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
    }

    public MXThemeBaseCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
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
