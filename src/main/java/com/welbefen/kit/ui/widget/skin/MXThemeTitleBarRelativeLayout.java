/*
 * Sets a title bar's background from theme group "group-3", once at construction. For a remote
 * theme the delegate applies the group color. Otherwise the delegate's title-bar background color
 * for the current context is used.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 标题栏背景控制RelativeLayout
 */
public class MXThemeTitleBarRelativeLayout extends MXThemeBaseRelativeLayout {

    public MXThemeTitleBarRelativeLayout(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // Set before either branch so the delegate's remote-theme call works on "group-3".
        delegate.setThemeGroup("group-3");
        if (params.getIsRemoteTheme()) {
            delegate.setBackgroundColor(this);
        } else {
            setBackgroundColor(getThemeDelegate().getColorForTitleBarBg(getContext()));
        }
    }

}
