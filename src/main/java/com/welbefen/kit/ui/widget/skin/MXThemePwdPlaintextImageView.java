/*
 * A password visibility toggle. In the selected state it shows the show-password image tinted with
 * the theme color; in any other state it shows the hide-password image untinted. Each refresh
 * reloads both images, tints the selected one with the remote group color or the preference theme
 * color, and installs the pair as the view background.
 */
package com.welbefen.kit.ui.widget.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 登录密码明文可见
 */
public class MXThemePwdPlaintextImageView extends MXThemeBaseImageView {

    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;

    public MXThemePwdPlaintextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemePwdPlaintextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemePwdPlaintextImageView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    private void setBackground() {
        StateListDrawable background = new StateListDrawable();
        // Selected is added first because the empty state set matches anything and would otherwise
        // always win.
        background.addState(new int[]{android.R.attr.state_selected}, mSelectedDrawable);
        background.addState(new int[]{}, mNormalDrawable);
        setBackground(background);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        // Both images are reloaded on every refresh, so each theme change starts again from the
        // resource images.
        mNormalDrawable = getContext().getResources().getDrawable(R.drawable.mx_icon_hide_password);
        mSelectedDrawable = getContext().getResources().getDrawable(R.drawable.mx_icon_show_password);
        if(themeParams.getIsRemoteTheme()) {
            mSelectedDrawable.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
        } else {
            mSelectedDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        setBackground();
    }
}
