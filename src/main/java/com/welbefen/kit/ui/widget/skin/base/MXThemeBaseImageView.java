/*
 * An abstract MXScaleImageView base that creates a ThemeDelegate from the XML attributes.
 * refreshTheme runs the subclass's innerRefreshTheme only when the delegate supports theming. The
 * delegate exists only after the superclass constructor finishes, so subclasses refresh after
 * super().
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.MXScaleImageView;
import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link com.welbefen.kit.ui.widget.MXScaleImageView} 控件主题方案
 */
public abstract class MXThemeBaseImageView extends MXScaleImageView implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseImageView(Context context) {
        this(context, null);
    }

    public MXThemeBaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every refreshTheme call reads this delegate, so it must be assigned before any theme
        // refresh.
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
