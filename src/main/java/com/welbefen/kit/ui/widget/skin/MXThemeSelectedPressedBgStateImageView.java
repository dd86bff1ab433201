/*
 * An image view whose background is one icon resource in three tints: white when pressed or
 * selected, and the theme color otherwise. setupThemeStateDrawables loads the resource three times
 * into separate mutated drawables and then calls refreshTheme. innerRefreshTheme tints them and
 * sets a pressed, selected and default StateListDrawable as the background. Until setup has run,
 * the three fields are null and a refresh leaves the background alone.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSelectedPressedBgStateImageView extends MXThemeBaseImageView {

    /**
     * Three drawables of the same resource, each holding its own state after mutate(), so each can
     * carry a different filter.
     */
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable selectedDrawable;

    public MXThemeSelectedPressedBgStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeSelectedPressedBgStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedPressedBgStateImageView(Context context) {
        this(context, null);
    }

    private StateListDrawable getBackgroundStateListDrawable(@ColorInt int normalBgColor, @ColorInt int pressedBgColor, @ColorInt int selectedBgColor) {
        Drawable getBackground = getBackground();
        StateListDrawable background = new StateListDrawable();
        if (getBackground != null) {
            getBackground.mutate();
            Drawable.ConstantState constantState = getBackground.getConstantState();
            if (constantState != null) {
                Drawable normalBgDrawable = constantState.newDrawable().mutate();
                normalBgDrawable.setColorFilter(normalBgColor, PorterDuff.Mode.SRC_IN);

                Drawable pressedBgDrawable = constantState.newDrawable().mutate();
                pressedBgDrawable.setColorFilter(pressedBgColor, PorterDuff.Mode.SRC_IN);

                Drawable selectedBgDrawable = constantState.newDrawable().mutate();
                selectedBgDrawable.setColorFilter(selectedBgColor, PorterDuff.Mode.SRC_IN);

                background.addState(new int[]{android.R.attr.state_pressed}, pressedBgDrawable);
                background.addState(new int[]{android.R.attr.state_selected}, selectedBgDrawable);
                background.addState(new int[]{}, normalBgDrawable);
            }
        }
        return background;
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        StateListDrawable background = null;
        // All three fields are set together by setupThemeStateDrawables. If getDrawable returned
        // null for them, the whole refresh is skipped.
        if (pressedDrawable != null && selectedDrawable != null && normalDrawable != null) {
            background = new StateListDrawable();
            pressedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white), PorterDuff.Mode.SRC_IN);
            // Pressed goes first, so a view that is both pressed and selected matches this entry.
            // Both are white, so only the default entry looks different.
            background.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

            selectedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white), PorterDuff.Mode.SRC_IN);
            background.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

            // A remote theme or a non-zero title bar style uses the group color. The default style
            // uses the mx_default_theme_color resource, not the preference theme color.
            if(themeParams.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
                normalDrawable.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            } else {
                normalDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_default_theme_color), PorterDuff.Mode.SRC_IN);
            }
            // The empty state set matches any state, so it is added last as the fallback.
            background.addState(new int[]{}, normalDrawable);
        }
        if (background != null) {
            setBackground(background);
        }
    }

    public void setupThemeStateDrawables(@DrawableRes int drawableResourceID) {
        // The resource is loaded three separate times and each drawable is mutated, so each keeps
        // its own state. Without this, the copies could share state and the last color filter set
        // would show on all three.
        this.normalDrawable = ContextCompat.getDrawable(getContext(), drawableResourceID);
        if(this.normalDrawable != null) {
            this.normalDrawable.mutate();
        }

        this.pressedDrawable = ContextCompat.getDrawable(getContext(), drawableResourceID);
        if(this.pressedDrawable != null) {
            this.pressedDrawable.mutate();
        }

        this.selectedDrawable = ContextCompat.getDrawable(getContext(), drawableResourceID);
        if(this.selectedDrawable != null) {
            this.selectedDrawable.mutate();
        }
        // Applies the new drawables at once using the shared ThemeParams instance.
        refreshTheme(ThemeParams.getInstance(getContext()));
    }
}
