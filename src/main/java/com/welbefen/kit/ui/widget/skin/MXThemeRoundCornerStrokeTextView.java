/*
 * A text view given a rounded, stroked background in the theme color, built by
 * ThemeDelegate.setTextStrokeBackground with a fixed corner radius. A remote theme supplies its
 * group color; otherwise the color comes from the theme preferences.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeRoundCornerStrokeTextView extends MXThemeBaseTextView {

    /**
     * Passed unchanged to setTextStrokeBackground on every refresh; nothing in this class changes
     * it.
     */
    private int mDefaultCornerRadius = 20;

    public MXThemeRoundCornerStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeRoundCornerStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeRoundCornerStrokeTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        if(themeParams.getIsRemoteTheme()) {
            themeDelegate.setTextStrokeBackground(this, themeDelegate.getThemeGroupColorInt(), mDefaultCornerRadius);
        } else {
            themeDelegate.setTextStrokeBackground(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()), mDefaultCornerRadius);
        }
    }
}
