/*
 * Sets the text and hint colors of an edit text placed in a title bar. With a remote theme it
 * picks one of two fixed pairs, depending on whether theme group "group-3" is judged white. A
 * white bar gets black text with the dark hint; any other bar gets white text with the light hint.
 * With a local theme setupTextColor takes the text color from the delegate and the hint from the
 * stored title-bar style.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseConversationEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarEditText extends MXThemeBaseConversationEditText {

    public MXThemeTitleBarEditText(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeTitleBarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    /**
     * Reads the title-bar style twice. Styles 0 and 2 get the dark hint color; style 1 and any
     * other style keep the light one.
     */
    private void setupTextColor() {
        setTextColor(getThemeDelegate().getColorForTitleBarText(getContext()));
        int colorInt = getResources().getColor(R.color.mx_search_common_edit_hint_color);
        if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 2 || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0) {
            colorInt = getResources().getColor(R.color.mx_search_common_edit_hint_drak_color);
        }
        setHintTextColor(colorInt);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // The widget's own group is "group-1", but the white check below names "group-3"
        // explicitly.
        delegate.setThemeGroup("group-1");
        if (params.getIsRemoteTheme()) {
            if (delegate.judgeIsWhiteColorByThemeGroup("group-3")) {
                setTextColor(ContextCompat.getColor(getContext(), R.color.mx_black));
                setHintTextColor(ContextCompat.getColor(getContext(), R.color.mx_search_common_edit_hint_drak_color));
            } else {
                setTextColor(ContextCompat.getColor(getContext(), R.color.mx_white));
                setHintTextColor(ContextCompat.getColor(getContext(), R.color.mx_search_common_edit_hint_color));
            }
        } else {
            setupTextColor();
        }
    }

}
