/*
 * Colors the thin divider under a title bar, using theme group "group-3". With a remote theme the
 * delegate's white-group check receives mx_divider along with the view. With a local theme the
 * delegate's title-bar-bottom divider color is used. setupBackgroundColor lets callers choose the
 * color from a title-bar style directly.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;

/**
 * 可以动态作用颜色的View
 */
public class MXThemeTitleBarDivideView extends MXThemeBaseView {

    public MXThemeTitleBarDivideView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarDivideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarDivideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-3");
        if (params.getIsRemoteTheme()) {
            delegate.setBackgroundColorFromThemeGroupIsWhite(this, ContextCompat.getColor(getContext(), R.color.mx_divider));
        } else {
            setBackgroundColor(getThemeDelegate().getColorForTitleBarBottomDivide(getContext()));
        }
    }

    /**
     * Styles 0 and 2 give mx_divider. Style 1 keeps the given color. Any other style keeps it
     * unless ThemeUtils.isWhiteColor reports it as white, in which case mx_divider is used. The
     * color is parsed first on every path, so a string Color.parseColor rejects throws even when
     * the style would ignore it.
     */
    public void setupBackgroundColor(int titlebarStyle, String color) {
        int colorInt = Color.parseColor(color);
        if (titlebarStyle == 2 || titlebarStyle == 0) {
            colorInt = getContext().getResources().getColor(R.color.mx_divider);
        } else {
            if (titlebarStyle != 1) {
                if (ThemeUtils.isWhiteColor(color)) {
                    colorInt = getContext().getResources().getColor(R.color.mx_divider);
                }
            }
        }
        setBackgroundColor(colorInt);
    }

}
