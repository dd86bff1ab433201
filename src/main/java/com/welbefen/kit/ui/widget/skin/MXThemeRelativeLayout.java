/*
 * A relative layout whose background is filled with the theme color. That is the remote theme's
 * group color when a remote theme is active, and otherwise the color stored in the theme
 * preferences.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeRelativeLayout extends MXThemeBaseRelativeLayout {

    public MXThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeRelativeLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        // Set before getThemeGroupColorInt so the color is looked up for this group.
        themeDelegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme()) {
            setBackgroundColor(themeDelegate.getThemeGroupColorInt());
        } else {
            setBackgroundColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
