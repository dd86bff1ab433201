/*
 * Colors a TextView's text by selection state. It builds a ColorStateList from a two-entry array:
 * the theme color first and the fixed tab-text normal color second. Only the source of the first
 * entry depends on the theme mode: the delegate's "group-4" color for a remote theme, or the saved
 * local theme color otherwise. No background is set.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSelectedTextStateTextView extends MXThemeBaseTextView {

    public MXThemeSelectedTextStateTextView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedTextStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedTextStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams newThemeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (newThemeParams.getIsRemoteTheme()) {
            // Both branches keep the same entry order; only where the first color comes from
            // changes.
            ColorStateList colorStateList = delegate.getSelectedColorStateList(new int[]{delegate.getThemeGroupColorInt(), getContext().getResources().getColor(R.color.mx_tab_text_normal)});
            setTextColor(colorStateList);
        } else {
            ColorStateList colorStateList = delegate.getSelectedColorStateList(new int[]{MXThemeSkinPreferenceUtil.getThemeColor(getContext()), getContext().getResources().getColor(R.color.mx_tab_text_normal)});
            setTextColor(colorStateList);
        }
    }
}
