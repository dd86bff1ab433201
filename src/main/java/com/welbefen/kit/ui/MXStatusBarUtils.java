/*
 * Static helpers for the status bar that share no fields; what links them is a place-holder view
 * tagged STATUS_BAR_VIEW_TAG inside the window's decor view. setupImmersionStatusBar makes the
 * window draw behind a transparent status bar. It can also add that view, sized to the status bar
 * height, and pad the content below it. The colour methods then look for the tagged view and
 * colour it, the window's status bar, or both. setStatusBarMode changes only the light-status-bar
 * flag and keeps the other system UI flags.
 */
package com.welbefen.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welbefen.kit.utils.ThemeUtils;

/**
 * Status bar helpers: immersive (drawn-behind) status bar with an optional coloured place-holder
 * view of the status bar's height (by default in the title bar colour, theme group-3), its colour,
 * and dark or light status bar icons.
 */
public class MXStatusBarUtils {

    /**
     * Lookup key for the place-holder view; every method finds the view by this tag, so the tag
     * must stay unique within the decor view.
     */
    private static final String STATUS_BAR_VIEW_TAG = "mx_status_bar_place_holder_view";

    public static int getStatusBarHeight(Context context) {
        // Reads the framework dimension by name; getIdentifier returns 0 when the name is absent,
        // and the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void setupImmersionStatusBar(Activity activity, boolean addPlaceHolderView) {
        setupImmersionStatusBar(activity, addPlaceHolderView, ThemeUtils.getThemeGroupColorInteger(activity, "group-3"));
    }

    public static void setupImmersionStatusBar(Activity activity, boolean addPlaceHolderView, int color) {
        Window window = activity.getWindow();
        // Translucent mode is cleared and system-bar background drawing is added, so that the
        // colour set with setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Existing flags are kept and the two layout flags are added, so the content lays out
        // under the status bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Without a place-holder, the content keeps its padding and is drawn under the transparent
        // bar.
        if (addPlaceHolderView) {
            // Looking the view up by tag first means repeated calls reuse one view instead of
            // stacking another. A reused view keeps the height it was created with, while its
            // colour is updated on every call.
            View statusBarView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
            int height = getStatusBarHeight(activity);
            if (statusBarView == null) {
                statusBarView = new View(activity);
                statusBarView.setTag(STATUS_BAR_VIEW_TAG);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                // FrameLayout params with TOP gravity pin the view to the top of the decor view;
                // the cast below assumes the decor view is a ViewGroup.
                params.gravity = Gravity.TOP;
                ((ViewGroup) decorView).addView(statusBarView, params);
            }
            statusBarView.setBackgroundColor(color);
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                // The top padding is replaced, not added to, with the status bar height so the
                // content starts below the place-holder. For example, a 72 px bar sets the top
                // padding to 72 whatever it was before.
                content.setPadding(content.getPaddingLeft(), height, content.getPaddingRight(), content.getPaddingBottom());
            }
        }
    }

    public static void setStatusBarViewColorInt(Activity activity, int color) {
        View statusBarView = activity.getWindow().getDecorView().findViewWithTag(STATUS_BAR_VIEW_TAG);
        // Colours either the place-holder or, when there is none, the window's status bar, never
        // both; after setupImmersionStatusBar the window bar therefore stays transparent.
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        } else {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void setStatusBarViewColorRes(Activity activity, int colorRes) {
        // Resolves the colour resource to an int and hands it on.
        setStatusBarViewColorInt(activity, activity.getResources().getColor(colorRes));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Unlike setStatusBarViewColorInt, this colours the window's status bar and also the
        // place-holder when it exists.
        activity.getWindow().setStatusBarColor(color);
        View statusBarView = activity.getWindow().getDecorView().findViewWithTag(STATUS_BAR_VIEW_TAG);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * @param darkIcons true for dark status bar icons and text (for a light bar), false for light ones
     */
    public static void setStatusBarMode(Activity activity, boolean darkIcons) {
        View decorView = activity.getWindow().getDecorView();
        // Read-modify-write keeps the other flags, such as the layout flags added by
        // setupImmersionStatusBar. For example, with LAYOUT_FULLSCREEN set, darkIcons true adds
        // LIGHT_STATUS_BAR and false clears only that bit.
        int flags = decorView.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
