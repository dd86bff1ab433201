/*
 * An abstract RelativeLayout base that creates a ThemeDelegate from the XML attributes and runs
 * the subclass's innerRefreshTheme only when the delegate supports theming. The delegate is set
 * after the superclass constructor, so subclasses call refreshTheme only after super() returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link RelativeLayout} 主题方案的实现
 */
public abstract class MXThemeBaseRelativeLayout extends RelativeLayout implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseRelativeLayout(Context context) {
        this(context, null);
    }

    public MXThemeBaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // When support is off the call returns without touching the view, leaving any earlier
        // background as it was.
        if(mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(params);
        }
    }
}
