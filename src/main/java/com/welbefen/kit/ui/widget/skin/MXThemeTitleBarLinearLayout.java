/*
 * Applies a color filter to a title-bar LinearLayout's background from theme group "group-3", once
 * at construction. A remote theme always uses the group color. A local theme reads the stored
 * title-bar style and uses the fixed "#2D2E40" for style 2 and the group color for every other
 * style.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 标题栏LinearLayout
 */
public class MXThemeTitleBarLinearLayout extends MXThemeBaseLinearLayout {

    public MXThemeTitleBarLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-3");
        if (params.getIsRemoteTheme()) {
            delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
        } else {
            int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext());
            // Style 1, style 0 and any other style give the same group color; only style 2
            // differs.
            if (titlebarStyle == 1) {
                delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
            } else if (titlebarStyle == 2) {
                delegate.setBackgroundColorFilter(this, Color.parseColor("#2D2E40"));
            } else {
                delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
            }
        }
    }

}
