/*
 * A seek bar that tints its progress track and thumb with the theme group color. The tint is
 * applied only for a remote theme or a non-zero title bar style; otherwise the drawables from the
 * style are kept.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseSeekBar;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSeekBar extends MXThemeBaseSeekBar {

    public MXThemeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    public MXThemeSeekBar(Context context, AttributeSet attrs) {
        // Falls back to the kit's seekBarStyle attribute as the default style.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public MXThemeSeekBar(Context context) {
        this(context, null);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            Drawable getProgressDrawable = getProgressDrawable();
            // Only a layered progress drawable is tinted; any other kind of drawable is left as it
            // is.
            if (getProgressDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable;
                int length = layerDrawable.getNumberOfLayers();
                // Walks every layer and tints only the one whose id is android.R.id.progress, so
                // the background track keeps its own color.
                for (int i = length - 1; i >= 0; i--) {
                    Drawable layerDrawable2 = null;
                    if (android.R.id.progress == layerDrawable.getId(i)) {
                        layerDrawable2 = layerDrawable.getDrawable(i);
                        layerDrawable2.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
            Drawable drawable = getThumb();
            if (drawable != null) {
                // The thumb is mutated first so the filter does not spread to other drawables
                // sharing its state.
                drawable.mutate().setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
