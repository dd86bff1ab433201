/*
 * An abstract MXButton base that builds a ThemeDelegate from the view's XML attributes and gates
 * theme refreshes on it. refreshTheme calls the subclass's innerRefreshTheme only while the
 * delegate reports theme support. Subclasses call refreshTheme after super() returns, since the
 * delegate is assigned only once the superclass constructor has finished.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link com.welbefen.kit.ui.widget.MXButton} 控件主题方案
 */
public abstract class MXThemeBaseButton extends MXButton implements ThemeSupport, MXTheme{

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseButton(Context context) {
        this(context, null);
    }

    public MXThemeBaseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }

    /**
     * Holds the subclass's theme logic; this class calls it only from refreshTheme.
     */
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
