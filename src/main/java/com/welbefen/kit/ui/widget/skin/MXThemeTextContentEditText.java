/*
 * Sets an edit text's text color from theme group "group-4", once at construction through
 * refreshTheme.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTextContentEditText extends MXThemeBaseEditText {

    public MXThemeTextContentEditText(Context context) {
        this(context, null);
    }

    public MXThemeTextContentEditText(Context context, AttributeSet attrs) {
        // Passes the editTextStyle theme attribute as the default style so the view keeps
        // edit-text styling; passing 0 here would drop it.
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeTextContentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // The text color changes only for a remote theme or a non-zero title-bar style; otherwise
        // the current color stays.
        if (params.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            setTextColor(delegate.getThemeGroupColorInt());
        }
    }

}
