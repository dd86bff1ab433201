/*
 * Tints a title-bar image button and sets its pressed-state background from theme group "group-1".
 * For a remote theme the delegate sets both. Otherwise setupColorFilterAndBackground picks the
 * tint from the stored title-bar style and the stored "group-1" color. The setup method is public
 * so callers can apply a given style directly.
 */
package com.welbefen.kit.ui.widget.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarImageButton extends MXThemeBaseImageButton {

    public MXThemeTitleBarImageButton(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarImageButton(Context context, AttributeSet attrs) {
        // Uses the imageButtonStyle theme attribute as the default style so the button keeps
        // image-button styling.
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public MXThemeTitleBarImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-1");
        if (params.getIsRemoteTheme()) {
            themeDelegate.setColorFilterByThemeGroupKey(this);
            themeDelegate.setPressedTranslucenceBackground(this);
        } else {
            // The stored group color gets "#" added here, so it is expected without one. Because
            // the result is never empty, the style-0 fallback to the group default is not reached
            // from this call.
            setupColorFilterAndBackground(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), "#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(getContext(), "group-1"));
        }
    }

    @SuppressLint("NewApi")
    public void setupColorFilterAndBackground(int titlebarStyle, String customColor) {
        int colorInt = getContext().getResources().getColor(R.color.mx_black);
        if (titlebarStyle == 1) {
            colorInt = getContext().getResources().getColor(R.color.mx_white);
        } else if (titlebarStyle == 0) {
            if (!TextUtils.isEmpty(customColor)) {
                colorInt = Color.parseColor(customColor);
            } else {
                String defaultThemeColor = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(getContext(), "group-1");
                if (!TextUtils.isEmpty(defaultThemeColor)) {
                    colorInt = Color.parseColor("#" + defaultThemeColor);
                }
            }
        }
        setColorFilter(colorInt);
        // The pressed background depends only on the style, so it is set on every path.
        setBackground(getThemeDelegate().getButtonPressedStateDrawable(getContext(), titlebarStyle));
    }

}
