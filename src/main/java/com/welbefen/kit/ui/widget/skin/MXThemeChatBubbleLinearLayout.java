/*
 * A linear layout used as a chat bubble, whose background tint depends on the theme mode. With a
 * remote theme it takes the group "group-4" color, unless ThemeSkinHelper says backgrounds should
 * be left unchanged. With a local theme it is tinted only when the delegate supports local theming
 * and is not in its default style; in every other local case nothing changes.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeChatBubbleLinearLayout extends MXThemeBaseLinearLayout {

    public MXThemeChatBubbleLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeChatBubbleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeChatBubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme()) {
            // Returning here leaves the background exactly as it was before this refresh.
            if (ThemeSkinHelper.getInstance().isIgnoreChangeViewBackground(getContext())) {
                return;
            }
            delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
        } else {
            if (delegate.getIsSupportLocalTheme()) {
                if (!delegate.isDefaultStyle()) {
                    // Integer.toHexString gives the ARGB value as bare lowercase hex with no
                    // leading '#', so 0xFF3366CC becomes "ff3366cc", and translateLight receives
                    // that string.
                    delegate.setBackgroundColorFilter(this, delegate.translateLight(Integer.toHexString(MXThemeSkinPreferenceUtil.getThemeColor(getContext()))));
                }
            }
        }
    }
}
