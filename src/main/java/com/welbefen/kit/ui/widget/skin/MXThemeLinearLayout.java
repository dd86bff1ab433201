/*
 * A LinearLayout whose background is recolored through the theme delegate. It uses the group-4
 * color for a remote theme, and the color from MXThemeSkinPreferenceUtil.getThemeColor otherwise.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 线性布局 <br/> {@link MXThemeLinearLayout}<br/>
 */
public class MXThemeLinearLayout extends MXThemeBaseLinearLayout {

    public MXThemeLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }


    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {

        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        // Both branches make the same delegate call on this layout; only the source of the color
        // differs.
        if (themeParams.getIsRemoteTheme()) {//处理远程主题的修改
            themeDelegate.setBackgroundColorFilter(this, themeDelegate.getThemeGroupColorInt());
        } else {
            themeDelegate.setBackgroundColorFilter(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
