/*
 * Paints a title bar light grey and recolors everything inside it dark so it stays readable on
 * that background. innerRefreshTheme sets the mx_bg_grey_light background and posts
 * forceChildrenToBlackColor, which walks the whole view tree depth-first through
 * applyBlackColorToView. Themed title-bar widgets get style 2 or a black filter through their own
 * methods. Plain image views get a black SRC_IN filter on a mutated drawable, and plain text views
 * turn black only when their current color is near white. No group color from ThemeParams is used.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarGrayRelativeLayout extends MXThemeBaseRelativeLayout {

    public MXThemeTitleBarGrayRelativeLayout(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarGrayRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarGrayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    private void forceChildrenToBlackColor() {
        int blackColor = getResources().getColor(R.color.mx_black);
        applyBlackColorToView(this, blackColor);
    }

    /**
     * Recolors one view, then recurses into its children if it is a ViewGroup; a null view ends
     * that branch. The instanceof checks run in order and the first match wins. For example,
     * MXThemeTextCompoundDrawableTextView extends MXThemeTitleBarTextView, so it takes that branch
     * with style 2 and "#000000" rather than the compound-drawable branch.
     */
    private void applyBlackColorToView(View view, int blackColor) {
        if (view == null) {
            return;
        }
        if (view instanceof MXThemeTitleBarImageButton) {
            ((MXThemeTitleBarImageButton) view).setColorFilter(blackColor);
        } else if (view instanceof MXThemeTitleBarImageView) {
            ((MXThemeTitleBarImageView) view).setColorFilter(blackColor);
        } else if (view instanceof MXThemeTitleBarButton) {
            ((MXThemeTitleBarButton) view).setupTextBackground(2, null, false);
        } else if (view instanceof MXThemeTitleBarTextView) {
            ((MXThemeTitleBarTextView) view).setupTextViewContentColor(2, "#000000");
        } else if (view instanceof MXThemeImageView) {
            ((MXThemeImageView) view).setColorFilter(blackColor);
        } else if (view instanceof MXThemeCompoundDrawableTextView) {
            // The delegate is checked for null here only; the other themed branches call into the
            // view directly.
            MXThemeCompoundDrawableTextView compoundDrawableTextView = (MXThemeCompoundDrawableTextView) view;
            ThemeDelegate delegate = compoundDrawableTextView.getThemeDelegate();
            if (delegate != null) {
                delegate.setTextViewCompoundDrawableRelativeColor(compoundDrawableTextView, blackColor);
            }
        } else if (view instanceof ImageButton || view instanceof ImageView) {
            // The drawable is read the same way for both types. mutate keeps the filter from
            // reaching other views that share the same drawable state.
            Drawable drawable = null;
            if (view instanceof ImageButton) {
                drawable = ((ImageButton) view).getDrawable();
            } else if (view instanceof ImageView) {
                drawable = ((ImageView) view).getDrawable();
            }
            if (drawable != null) {
                Drawable mutableDrawable = drawable.mutate();
                mutableDrawable.setColorFilter(blackColor, PorterDuff.Mode.SRC_IN);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int currentColor = textView.getCurrentTextColor();
            int red = Color.red(currentColor);
            int green = Color.green(currentColor);
            int blue = Color.blue(currentColor);
            // Only near-white text changes: every channel must exceed 200, so (240,240,240) turns
            // black while (128,128,128) stays. Alpha is ignored.
            if (red > 200 && green > 200 && blue > 200) {
                textView.setTextColor(blackColor);
            }
        }
        // Runs after the per-type branch, so a matched view that is also a ViewGroup still has its
        // children visited.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyBlackColorToView(viewGroup.getChildAt(i), blackColor);
            }
        }
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-3");
        setBackgroundColor(getResources().getColor(R.color.mx_bg_grey_light));
        // Deferred with post because, when reached from the constructor, the layout has no
        // children yet: inflation adds them afterwards, so recoloring now would find nothing.
        post(new Runnable() {

            @Override
            public void run() {
                forceChildrenToBlackColor();
            }
        });
    }

}
