/*
 * Title bar that takes its background from the theme system and applies the current ThemeParams as
 * soon as it is constructed. innerRefreshTheme selects the theme group "group-3" first. For a
 * remote theme the delegate paints this view itself; otherwise the view only gets the local title
 * bar color as a solid background.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public final class MXToolBar extends MXThemeBaseRelativeLayout {

    public MXToolBar(Context context) {
        this(context, null);
    }

    public MXToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        final ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-3");
        if(params.getIsRemoteTheme()){
            themeDelegate.setBackgroundColor(this);
        } else {
            setBackgroundColor(themeDelegate.getColorForTitleBarBg(getContext()));
        }

    }

    public void setIconTextColor(int color) {

    }
}
