/*
 * An ImageView whose image is tinted with a theme color: the delegate's group-4 color under a
 * remote theme, otherwise the color from MXThemeSkinPreferenceUtil.getThemeColor.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * Skin for imageview.<br/>
 */
public class MXThemeImageView extends MXThemeBaseImageView {
    public MXThemeImageView(Context context) {
        this(context, null);
    }

    public MXThemeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        if (themeParams.getIsRemoteTheme()) {//处理远程主题的修改
            // ImageView.setColorFilter(int) uses SRC_ATOP, so the color is laid over the image's
            // opaque pixels and transparent areas stay clear.
            setColorFilter(themeDelegate.getThemeGroupColorInt());
        } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        } else {
            setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }


    }
}
