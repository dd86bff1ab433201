/*
 * Sets the background drawable of a title-bar text view from theme group group-3, applied once
 * when the view is built. With a remote theme the stored group-3 color chooses the drawable;
 * otherwise the stored local title-bar style does.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 标题栏的静默聊天的 {@link android.widget.TextView} 控件主题方案实现
 */
public class MXThemeTitleBarSecretTextView extends MXThemeBaseTextView {

    public MXThemeTitleBarSecretTextView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarSecretTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarSecretTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass constructor so the base class's theme delegate already exists;
        // refreshTheme does nothing when the delegate reports no theme support.
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        getThemeDelegate().setThemeGroup("group-3");
        if(params.getIsRemoteTheme()) { // 使用远程主题包
            String group3ColorStr = MXThemeSkinPreferenceUtil.getThemeGroupColor(getContext(), "group-3");
            // Only these four exact spellings of white pick the white variant: six or eight
            // digits, in all-lower or all-upper case. An empty value or any other color falls to
            // the default drawable.
            if(!TextUtils.isEmpty(group3ColorStr) && ("ffffff".equals(group3ColorStr) || "FFFFFF".equals(group3ColorStr)
                    || "ffffffff".equals(group3ColorStr) || "FFFFFFFF".equals(group3ColorStr))) { // 白色标题栏
                setBackgroundResource(R.drawable.bg_secret_conversation_title_white_bg);
            } else {
                setBackgroundResource(R.drawable.bg_secret_conversation_title);
            }
        } else {
            // Local style 0 or 2 picks the white background; every other style value picks the
            // default one.
            if(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 2 || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0) {
                setBackgroundResource(R.drawable.bg_secret_conversation_title_white_bg);
            } else {
                setBackgroundResource(R.drawable.bg_secret_conversation_title);
            }
        }
    }
}
