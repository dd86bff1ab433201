/*
 * An abstract AppCompatSeekBar base that creates a ThemeDelegate from the XML attributes. It
 * forwards refreshTheme to the subclass's innerRefreshTheme only when the delegate supports
 * theming. The delegate is assigned after the superclass constructor, so subclasses refresh after
 * super() returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link androidx.appcompat.widget.AppCompatSeekBar} 控件主题方案
 */
public abstract class MXThemeBaseSeekBar extends AppCompatSeekBar implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseSeekBar(Context context) {
        this(context, null);
    }

    public MXThemeBaseSeekBar(Context context, AttributeSet attrs) {
        // Uses seekBarStyle from the library's own R as the default style attribute for the
        // two-argument constructor.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public MXThemeBaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
