/*
 * A progress bar whose progress layer is tinted with the group "group-4" color, once when built
 * and again on each refresh. Only a LayerDrawable progress drawable is handled; a progress
 * drawable of any other type is left as it is.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseProgressBar;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeCornersNoStrokeProgressBar extends MXThemeBaseProgressBar {

    public MXThemeCornersNoStrokeProgressBar(Context context) {
        this(context, null);
    }

    public MXThemeCornersNoStrokeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeCornersNoStrokeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        Drawable drawable = getProgressDrawable();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int count = layerDrawable.getNumberOfLayers();
            int id;
            // Every layer is visited from top to bottom, and each one whose id is
            // android.R.id.progress gets the tint. Layers with other ids keep their colors.
            for (int i = count - 1; i >= 0; i--) {
                id = layerDrawable.getId(i);
                if (android.R.id.progress == id) {
                    // SRC_IN keeps the layer's shape and replaces its color with the theme color.
                    layerDrawable.getDrawable(i).setColorFilter(delegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
}
