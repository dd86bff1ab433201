/*
 * A TextView for menu text outside the title bar whose text color follows theme group-2. It makes
 * the same choices as MXThemeMenuImageView, so menu text and icons match for each title bar style.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 菜单文本字，不是标题栏 <br/> {@link MXThemeMenuTextView}<br/>
 */
public class MXThemeMenuTextView extends MXThemeBaseTextView {

    public MXThemeMenuTextView(Context context) {
        this(context, null);
    }

    public MXThemeMenuTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeMenuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {

        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-2");
        if (themeParams.getIsRemoteTheme()) {//处理远程主题的修改
            // No color is passed here; this one-argument form is also used below for local title
            // bar styles other than 1 and 2.
            themeDelegate.setTextViewContentColor(this);
        } else {

            int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext());
            // Example: style 1 gives white text, style 2 the local theme color, and style 0 the
            // same delegate call as the remote branch.
            if (titlebarStyle == 1) {
                themeDelegate.setTextViewContentColor(this, ContextCompat.getColor(getContext(), R.color.mx_white));
            } else if (titlebarStyle == 2) {
                themeDelegate.setTextViewContentColor(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            } else {
                themeDelegate.setTextViewContentColor(this);
            }
        }
    }
}
