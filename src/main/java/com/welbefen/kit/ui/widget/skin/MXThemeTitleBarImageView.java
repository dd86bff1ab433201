/*
 * Tints a title-bar image view with theme group "group-1", once at construction. A remote theme
 * tints through the delegate's group key. Otherwise the icon takes the delegate's title-bar text
 * color, so it matches the title text. Unlike the image button, no background is set.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarImageView extends MXThemeBaseImageView {

    public MXThemeTitleBarImageView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-1");
        if (params.getIsRemoteTheme()) {
            delegate.setColorFilterByThemeGroupKey(this);
        } else {
            setColorFilter(getThemeDelegate().getColorForTitleBarText(getContext()));
        }
    }

}
