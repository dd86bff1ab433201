/*
 * A text view drawn with a framed background and text in a theme color. innerRefreshTheme takes
 * the delegate's group-4 color for a remote theme, or the MXThemeSkinPreferenceUtil color
 * otherwise. The delegate turns the mx_btn_click_frame_normal shape into a background in that
 * color and also colors the text.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 带边框文本 <br/> {@link MXThemeFrameTextView}<br/>
 */
public class MXThemeFrameTextView extends MXThemeBaseTextView {

    public MXThemeFrameTextView(Context context) {
        this(context, null);
    }

    public MXThemeFrameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeFrameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        if (themeParams.getIsRemoteTheme()) {//处理远程主题的修改

            //处理带边框的主题色
            int color = themeDelegate.getThemeGroupColorInt();
            //设置带边框的文本的主题色
            setBackground((themeDelegate.getShapeDrawableColor(getContext(), color, R.drawable.mx_btn_click_frame_normal, 12.0F)));
            //设置文本
            themeDelegate.setTextViewContentColor(this);
        } else {
            // The local branch resolves the color once and passes the same value to both the frame
            // and the text, so the two always match; the remote branch instead uses the
            // one-argument text call.
            int color = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
            //设置带边框的文本的主题色
            setBackground((themeDelegate.getShapeDrawableColor(getContext(), color, R.drawable.mx_btn_click_frame_normal, 12.0F)));
            //设置文本
            themeDelegate.setTextViewContentColor(this, color);
        }

    }
}
