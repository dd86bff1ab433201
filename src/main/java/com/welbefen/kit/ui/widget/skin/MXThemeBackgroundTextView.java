/*
 * A text view whose background is tinted when it is built and on every theme refresh. When the
 * shared ThemeParams reports a remote theme, the tint is the group "group-4" color; otherwise it
 * is the color saved by MXThemeSkinPreferenceUtil.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeBackgroundTextView extends MXThemeBaseTextView {
    public MXThemeBackgroundTextView(Context context) {
        this(context, null);
    }

    public MXThemeBackgroundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBackgroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // Remote themes take their color from the delegate's group. Local themes ignore the group
        // and use the saved preference color, so the group set above matters only on the remote
        // path.
        if (themeParams.getIsRemoteTheme()) {
            delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
        } else {
            delegate.setBackgroundColorFilter(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
