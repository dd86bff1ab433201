/*
 * An image view that shows one of two caller-supplied drawables depending on the selected state,
 * with the selected one tinted by the theme color. Nothing is shown until setBackground(Drawable,
 * Drawable) stores both drawables. That call triggers refreshTheme, whose innerRefreshTheme tints
 * the selected drawable and installs both as a StateListDrawable through the private
 * setBackground(). Despite the name, the pair goes into the image, not the view background.
 */
package com.welbefen.kit.ui.widget.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSelectedImageView extends MXThemeBaseImageView {

    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;

    public MXThemeSelectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeSelectedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedImageView(Context context) {
        this(context, null);
    }

    private StateListDrawable getSelectedDrawable(@ColorInt int color) {
        Drawable getBackground = getBackground();
        Drawable selectedDrawable = new BitmapDrawable();
        StateListDrawable background = new StateListDrawable();
        if (getBackground != null) {
            getBackground.setColorFilter(Color.parseColor("#A1A5AD"), PorterDuff.Mode.SRC_IN);
            getBackground.mutate();
            Drawable.ConstantState constantState = getBackground.getConstantState();
            if (constantState != null) {
                selectedDrawable = constantState.newDrawable();
            }
            selectedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            background.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            background.addState(new int[]{}, getBackground);
        }
        return background;
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        // During construction both fields are still null, so the first refresh changes nothing. If
        // either one is null, the current image is kept.
        if(mNormalDrawable != null && mSelectedDrawable != null) {
            if (themeParams.getIsRemoteTheme()) {
                // A remote theme uses the group color; otherwise the preference theme color. The
                // filter is set on the instance the caller passed in.
                mSelectedDrawable.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            } else {
                mSelectedDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
            }
            setBackground();
        }
    }

    @SuppressLint("NewApi")
    private void setBackground() {
        StateListDrawable background = new StateListDrawable();
        // Selected is listed before the empty set, which matches any state and must come last.
        background.addState(new int[]{android.R.attr.state_selected}, mSelectedDrawable);
        background.addState(new int[]{}, mNormalDrawable);
        setImageDrawable(background);
    }

    /**
     * Both drawables are needed; if either is null, the refresh that follows leaves the image
     * unchanged.
     */
    public void setBackground(Drawable normalDrawable, Drawable selectedDrawable) {
        mNormalDrawable = normalDrawable;
        mSelectedDrawable = selectedDrawable;
        refreshTheme(ThemeParams.getInstance(getContext()));
    }
}
