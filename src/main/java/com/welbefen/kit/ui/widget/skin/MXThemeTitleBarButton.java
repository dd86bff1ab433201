/*
 * Themes a title-bar button's text color and pressed-state background from theme group "group-1".
 * For a remote theme the delegate supplies the text color and a translucent pressed background.
 * Otherwise setupTextBackground picks a color from the stored title-bar style and the group color
 * string. setupTextBackground is public so other code can force a style;
 * MXThemeTitleBarGrayRelativeLayout calls it with style 2 and no color.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarButton extends MXThemeBaseButton {

    public MXThemeTitleBarButton(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-1");
        if (params.getIsRemoteTheme()) {
            delegate.setTextColorFromThemeGroupColor(this);
            delegate.setPressedTranslucenceBackground(this);
        } else {
            this.setupTextBackground(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), delegate.getThemeGroupColorString());
        }
    }

    /**
     * Same as the three-argument form with the temporary edit-color flag off, so under style 2 the
     * text stays black.
     */
    public void setupTextBackground(int titlebarStyle, String customColor) {
        setupTextBackground(titlebarStyle, customColor, false);
    }

    /**
     * Starts from mx_black and overrides it by style. Style 1 gives mx_white. Style 0 uses
     * customColor, or, when that is empty, the "group-1" default from ThemeSkinHelper with "#"
     * added. Style 2 stays black unless isTitleBarEditColorTemp is set; it then uses customColor
     * or the current theme color, which is parsed as is and so must carry its own "#". Any other
     * style stays black. Example: style 0, empty customColor, default "FF0000" gives "#FF0000".
     */
    public void setupTextBackground(int titlebarStyle, String customColor, boolean isTitleBarEditColorTemp) {
        int colorInt = getContext().getResources().getColor(R.color.mx_black);
        if (titlebarStyle == 2) {
            if (isTitleBarEditColorTemp) {
                colorInt = !TextUtils.isEmpty(customColor) ? Color.parseColor(customColor) : Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext()));
            }
        } else if (titlebarStyle == 1) {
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
        setTextColor(colorInt);
        // The background depends only on the style, so it is set on every path, even when the text
        // stays black.
        setBackground(getThemeDelegate().getButtonPressedStateDrawable(getContext(), titlebarStyle));
    }
}
