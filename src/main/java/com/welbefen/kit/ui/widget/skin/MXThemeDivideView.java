/*
 * A divider view whose background is filled with a theme color when the theme is applied, starting
 * with the call in its constructor.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 分隔器控件,背景色
 */
public class MXThemeDivideView extends MXThemeBaseView {

    public MXThemeDivideView(Context context) {
        this(context, null);
    }

    public MXThemeDivideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeDivideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        // A remote theme uses the delegate's group-4 color. Otherwise the background takes the
        // color MXThemeSkinPreferenceUtil.getThemeColor returns for this context.
        if (themeParams.getIsRemoteTheme()) {//处理远程主题的修改
            setBackgroundColor(themeDelegate.getThemeGroupColorInt());
        } else {
            setBackgroundColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
