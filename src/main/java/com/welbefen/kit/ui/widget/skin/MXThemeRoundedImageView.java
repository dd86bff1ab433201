/*
 * A rounded image view that joins the theme system by implementing ThemeSupport and MXTheme itself
 * instead of extending a themed base class. It owns its ThemeDelegate, built from the XML
 * attributes. refreshTheme applies the theme color as a color filter, but only when the delegate
 * reports theme support.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.ui.widget.skin.base.ThemeSupport;

public class MXThemeRoundedImageView extends RoundedImageView implements ThemeSupport, MXTheme {
    private ThemeDelegate mThemeDelegate;

    public MXThemeRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0.0f);
        // Must be created before refreshTheme below, which reads mThemeDelegate.
        mThemeDelegate = new ThemeDelegate(context, attrs);
        refreshTheme(ThemeParams.getInstance(context));
    }

    public MXThemeRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeRoundedImageView(Context context) {
        this(context, null);
    }

    private void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        // A remote theme uses its group color; otherwise the preference theme color is applied,
        // whatever the title bar style.
        if (themeParams.getIsRemoteTheme()) {
            setColorFilter(themeDelegate.getThemeGroupColorInt());
        } else {
            if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
                setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            } else {
                setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            }
        }
    }

    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        // A view whose delegate reports no theme support keeps its image colors untouched.
        if (mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(themeParams);
        }
    }
}
