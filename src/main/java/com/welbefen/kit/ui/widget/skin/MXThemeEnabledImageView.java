/*
 * An ImageView whose icon is tinted with the theme color while it is enabled, and with the
 * disable-click color resource while it is disabled. The theme params from the first
 * innerRefreshTheme call are stored in a field. setEnabled calls refreshTheme again after updating
 * the state, so the tint follows the enabled flag.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 响应enabled设定的图标Drawable <br/> {@link MXThemeEnabledImageView}<br/>
 */
public class MXThemeEnabledImageView extends MXThemeBaseImageView {

    /**
     * Params kept from the first theme refresh. Once set, innerRefreshTheme reads the remote or
     * local choice from here and ignores its argument.
     */
    private ThemeParams mThemeParams;

    public MXThemeEnabledImageView(Context context) {
        this(context, null);
    }

    public MXThemeEnabledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeEnabledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    private void setDrawableColorFilter(@ColorInt int colorInt) {
        // With no drawable there is nothing to tint, so the current filter is left unchanged.
        if (getDrawable() == null) {
            return;
        }
        if (isEnabled()) {
            //正常可以点击的图标，使用主题色渲染取色
            setColorFilter(colorInt);
        } else {
            //禁用的都是浅灰色的
            setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_icon_disable_click_color));
        }
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        if (mThemeParams == null) {
            mThemeParams = themeParams;
        }
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        if (mThemeParams.getIsRemoteTheme()) {//处理远程主题的修改
            setDrawableColorFilter(themeDelegate.getThemeGroupColorInt());
        } else {
            setDrawableColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes null instead of new params; innerRefreshTheme then uses the stored mThemeParams,
        // and only the new enabled state changes the chosen tint.
        refreshTheme(null);
    }
}
