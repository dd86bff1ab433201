/*
 * A button whose background is tinted with the group "group-4" theme color. Every constructor
 * leads to the three-argument one, which applies the current shared theme once, and each later
 * refreshTheme call repeats the tint.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeBackgroundButton extends MXThemeBaseButton {
    public MXThemeBackgroundButton(Context context) {
        this(context, null);
    }

    public MXThemeBackgroundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBackgroundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        // The group is chosen first so that the no-argument getThemeGroupColorInt call below reads
        // this group's color.
        delegate.setThemeGroup("group-4");
        delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
    }
}
