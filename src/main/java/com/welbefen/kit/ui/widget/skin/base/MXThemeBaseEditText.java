/*
 * An abstract MXVariableEditText base that creates a ThemeDelegate from the XML attributes. It
 * forwards refreshTheme to the subclass's innerRefreshTheme only when the delegate supports
 * theming. The delegate is assigned after the superclass constructor, so subclasses must not
 * refresh before super() returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link com.welbefen.kit.ui.widget.MXVariableEditText} 控件主题方案
 */
public abstract class MXThemeBaseEditText extends MXVariableEditText implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseEditText(Context context) {
        this(context, null);
    }

    public MXThemeBaseEditText(Context context, AttributeSet attrs) {
        // Defaults to the library's own editTextStyle attribute when inflated with attributes
        // only.
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
