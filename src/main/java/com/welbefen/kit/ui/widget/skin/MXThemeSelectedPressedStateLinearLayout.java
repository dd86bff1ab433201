/*
 * Gives a LinearLayout a background that changes with press and selection: a fixed white when
 * idle, and the delegate's "group-4" color for both pressed and selected. The constructor hands
 * the shared ThemeParams to refreshTheme. innerRefreshTheme builds a new StateListDrawable each
 * time, so a theme change replaces the background instead of recoloring the old one.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSelectedPressedStateLinearLayout extends MXThemeBaseLinearLayout {

    public MXThemeSelectedPressedStateLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeSelectedPressedStateLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedPressedStateLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so the order matters. A view
     * that is both pressed and selected shows the pressed color. The empty state set added last
     * matches any state and acts as the fallback; adding it first would hide the other two.
     */
    private StateListDrawable generateStateListDrawable(@ColorInt int normalColor, @ColorInt int pressedColor, @ColorInt int selectedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable normalDrawable = new ColorDrawable(normalColor);
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        ColorDrawable selectedDrawable = new ColorDrawable(selectedColor);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed
        }, pressedDrawable);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_selected
        }, selectedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    @Override
    protected void innerRefreshTheme(ThemeParams newThemeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        // The group is set before the two color lookups on the next line, so both read from it.
        delegate.setThemeGroup("group-4");
        setBackground(generateStateListDrawable(ContextCompat.getColor(getContext(), R.color.mx_white), delegate.getThemeGroupColorInt(), delegate.getThemeGroupColorInt()));
    }
}
