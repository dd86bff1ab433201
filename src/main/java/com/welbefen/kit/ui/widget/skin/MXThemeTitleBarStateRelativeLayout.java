/*
 * Gives a title-bar layout its pressed-state background from theme group group-3, applied once at
 * construction through refreshTheme. A remote theme hands the view to the delegate's translucent
 * pressed-background setter; a local theme asks the delegate for a pressed-state drawable built
 * from the stored title-bar style.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 标题栏的按下状态的 {@link android.widget.RelativeLayout} 主题方案实现
 */
public class MXThemeTitleBarStateRelativeLayout extends MXThemeBaseRelativeLayout {

    public MXThemeTitleBarStateRelativeLayout(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarStateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarStateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate mThemeDelegate = getThemeDelegate();
        // Selected on each refresh, before either branch asks the delegate for a background.
        mThemeDelegate.setThemeGroup("group-3");
        if(params.getIsRemoteTheme()) {
            mThemeDelegate.setNormalColorPressedTranslucenceBg(this);
        } else {
            // setBackground replaces any background from layout XML each time the theme refreshes.
            setBackground(mThemeDelegate.getButtonPressedStateDrawable(getContext(), MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext())));
        }
    }
}
