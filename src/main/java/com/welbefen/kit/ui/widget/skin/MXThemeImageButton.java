/*
 * An ImageButton whose background drawable is tinted with the group-4 theme color when a remote
 * theme is active or the title bar style is nonzero. A local theme with title bar style 0 leaves
 * the background as inflated.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeImageButton extends MXThemeBaseImageButton {
    public MXThemeImageButton(Context context) {
        this(context, null);
    }

    public MXThemeImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        if (themeParams.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {//处理远程主题的修改
            Drawable drawable = getBackground();
            if (drawable != null) {
                // mutate() gives this view its own drawable state, so the filter does not carry
                // over to other views using the same resource. SRC_IN keeps the shape and replaces
                // its color.
                drawable.mutate().setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
