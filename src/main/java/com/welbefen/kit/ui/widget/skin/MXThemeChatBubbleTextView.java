/*
 * A chat bubble text view that takes both its background tint and its text color from the theme.
 * With a remote theme both use the group "group-4" color. The text color is set before the
 * ThemeSkinHelper check, so it still applies when backgrounds are to be left alone. With a local
 * theme both change only when the delegate supports local theming and is not in its default style.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeChatBubbleTextView extends MXThemeBaseTextView {

    public MXThemeChatBubbleTextView(Context context) {
        this(context, null);
    }

    public MXThemeChatBubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeChatBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme()) {
            // This runs before the early return below, so the text color follows the theme even
            // when the background is skipped.
            delegate.setTextViewContentColor(this, delegate.getThemeGroupColorInt("group-4"));
            if (ThemeSkinHelper.getInstance().isIgnoreChangeViewBackground(getContext())) {
                return;
            }
            delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
            delegate.setTextViewContentColor(this, delegate.getThemeGroupColorInt("group-4"));
        } else {
            if (delegate.getIsSupportLocalTheme()) {
                if (!delegate.isDefaultStyle()) {
                    // In the local case the background gets a lightened form of the saved
                    // preference color, while the text still uses the group color.
                    delegate.setBackgroundColorFilter(this, delegate.translateLight(Integer.toHexString(MXThemeSkinPreferenceUtil.getThemeColor(getContext()))));
                    delegate.setTextViewContentColor(this, delegate.getThemeGroupColorInt("group-4"));
                }
            }
        }
    }
}
