/*
 * Gives a LinearLayout a translucent pressed-state background from the theme delegate. It is
 * applied from the constructor through refreshTheme and again on each later theme refresh. The
 * view keeps no state of its own; the delegate chooses all colors after the group is set to
 * "group-4".
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeStateLinearLayout extends MXThemeBaseLinearLayout {

    public MXThemeStateLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeStateLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeStateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams newThemeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        // The group is set first, so the background call that follows works from that group.
        delegate.setThemeGroup("group-4");
        delegate.setPressedTranslucenceBackground(this);
    }
}
