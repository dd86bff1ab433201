/*
 * Colors title-bar text and its compound drawables from theme group group-1. With a remote theme
 * the delegate applies the colors. Otherwise setupTextViewContentColor picks one color from the
 * local title-bar style and applies it to the text, and through an SRC_IN color filter to every
 * non-null compound drawable.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 标题栏的文本的 {@link android.widget.TextView} 控件主题方案实现
 */
public class MXThemeTitleBarTextView extends MXThemeBaseTextView {

    public MXThemeTitleBarTextView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate mThemeDelegate = getThemeDelegate();
        mThemeDelegate.setThemeGroup("group-1");
        if(params.getIsRemoteTheme()) {
            mThemeDelegate.setTextViewTextCompoundDrawableColor(this);
        } else {
            setupTextViewContentColor(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), null);
        }
    }

    /**
     * 本地主题样式下，设置不同的 TextView 的文本颜色
     * 作用于 TextView 与 Drawable
     *
     * @param style
     * @param defaultColor (如果不传，会去 group1 分组去初始颜色)
     */
    public void setupTextViewContentColor(int style, String defaultColor) {
        // Starts from mx_black, which stays for any style other than 0, 1 or 2, and also for 0 or
        // 2 when neither a default nor a group-1 color is found.
        int textColor = getContext().getResources().getColor(R.color.mx_black); // default black
        if(style == 1) { // #FFFFFF
            textColor = getContext().getResources().getColor(R.color.mx_white);
        } else if(style == 0 || style == 2){
            if(!TextUtils.isEmpty(defaultColor)) {
                // defaultColor is parsed as given, so it must carry its leading '#';
                // Color.parseColor throws IllegalArgumentException on malformed input.
                textColor = Color.parseColor(defaultColor);
            } else {
                String group1Color = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(getContext(), "group-1");
                if(!TextUtils.isEmpty(group1Color)){
                    // The stored group-1 value is treated as bare hex and gets a '#' prefix; for
                    // example "333333" becomes "#333333".
                    textColor = Color.parseColor("#" + group1Color);
                }
            }
        }
        setTextColor(textColor);
        Drawable[] drawables = getCompoundDrawables();
        if(drawables.length > 0) {
            for(Drawable drawable : drawables) {
                if(null != drawable) {
                    // SRC_IN keeps each icon's shape and alpha but replaces its colors with the
                    // text color.
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
}
