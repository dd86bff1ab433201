/*
 * Colors a text view's content from theme group "group-4", once at construction. For a remote
 * theme the delegate picks the color itself. Otherwise the locally stored theme color from
 * MXThemeSkinPreferenceUtil.getThemeColor is passed in.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTextView extends MXThemeBaseTextView {

    public MXThemeTextView(Context context) {
        this(context, null);
    }

    public MXThemeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // Set before either branch so the color calls below work on "group-4".
        delegate.setThemeGroup("group-4");
        if (params.getIsRemoteTheme()) {
            delegate.setTextViewContentColor(this);
        } else {
            delegate.setTextViewContentColor(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }

}
