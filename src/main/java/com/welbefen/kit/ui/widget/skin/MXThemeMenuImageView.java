/*
 * An ImageView for menu icons outside the title bar, tinted with group-2 colors. A remote theme
 * always uses the delegate's group color. For a local theme, the title bar style chooses between
 * white, the local theme color and the group color.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 菜单图标，非标题栏 <br/> {@link MXThemeMenuImageView}<br/>
 */
public class MXThemeMenuImageView extends MXThemeBaseImageView {

    public MXThemeMenuImageView(Context context) {
        this(context, null);
    }

    public MXThemeMenuImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeMenuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-2");
        if (themeParams.getIsRemoteTheme()) {//处理远程主题的修改
            setColorFilter(themeDelegate.getThemeGroupColorInt());
        } else {
            int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext());
            // Style 1 tints the icon white and style 2 uses the local theme color. Any other
            // value, 0 included, falls back to the delegate's group-2 color, the same as under a
            // remote theme.
            if (titlebarStyle == 1) {
                setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white));
            } else if (titlebarStyle == 2) {
                setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            } else {
                setColorFilter(themeDelegate.getThemeGroupColorInt());
            }
        }
    }
}
