/*
 * Static holder that puts MiniProgramsBallView balls on screen as overlay windows and removes them
 * again. addFloatingView builds a new ball and its layout params and stacks it vertically by the
 * order MiniProgramsBallHelper holds for the app; it also caches the WindowManager, the last ball
 * built and the showing flag. Taps on a ball record its app id in openAppId and go to the helper's
 * click listener for that order. hideFloatingView removes the ball stored for openAppId, and
 * removeFloatingView removes any given view.
 */
package com.welbefen.kit.internal.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class MiniProgramsFloatWindow {

    private static WindowManager windowManager;

    private static boolean isShowing;

    @SuppressLint("StaticFieldLeak")
    private static MiniProgramsBallView floatView;

    private static WindowManager.LayoutParams layoutParams;

    private static final String SYSTEM_ALERT_WINDOW_PERMISSION = "android.permission.SYSTEM_ALERT_WINDOW";

    /**
     * Passed to the ball constructor as its order and incremented on each add; hideFloatingView
     * decrements it.
     */
    private static int viewCount = 0;

    /**
     * Id of the app whose ball was last tapped or set through
     * MiniProgramsBallHelper.updateOpenAppId.
     */
    public static String openAppId;

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Looks up the view for openAppId in the helper's map and removes it only while a ball is
     * showing and the view is attached.
     */
    public static void hideFloatingView() {
        if (floatView != null && floatView.getFloatView2(openAppId) != null) {
            boolean isAttachedToWindow = floatView.getFloatView2(openAppId).isAttachedToWindow();
            if (isShowing && isAttachedToWindow && windowManager != null) {
                windowManager.removeView(floatView.getFloatView2(openAppId));
            }
            viewCount--;
        }
    }

    private static void bindIconClick(Context context, String appId) {
        floatView.setFloatOnClickListener(() -> onIconClick(appId));
    }

    public static void addFloatingView(Context context, String iconUrl, String appId) {
        layoutParams = new WindowManager.LayoutParams();

        WindowManager wm = getWindowManager(context);
        // Replaces the static floatView, so later lookups through it use only the newest ball,
        // while the helper map keeps all of them.
        floatView = new MiniProgramsBallView(context, viewCount++, appId);
        bindIconClick(context, appId);

        // TYPE_PHONE (TYPE_APPLICATION_OVERLAY from Android 8 on) needs the overlay permission.
        // FLAG_NOT_FOCUSABLE leaves keys and focus with the app underneath.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses the static field, which getWindowManager has just set.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Starts at the right edge of the screen; each order sits lower, e.g. on a 2000 px high
        // screen order 0 is at y=1000, order 1 at 1200, and any higher order at 1400.
        layoutParams.x = screenWidth;
        if (floatView.getFloatOrder2(appId) == 0) {
            layoutParams.y = screenHeight / 2;
        } else if (floatView.getFloatOrder2(appId) == 1) {
            layoutParams.y = screenHeight / 2 + 200;
        } else {
            layoutParams.y = screenHeight / 2 + 400;
        }
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        floatView.setFloatingIcon(iconUrl);
        floatView.setParams(layoutParams);
        // Runs before addView, so a ball created while the launcher is on top is added already
        // GONE.
        MiniProgramsBallHelper.getInstance().hideFloatWindowWithOutApp(context, floatView);
        wm.addView(floatView, layoutParams);
        isShowing = true;
    }

    /**
     * Does nothing if no ball was ever added, because the WindowManager is cached only by
     * addFloatingView.
     */
    public static void removeFloatingView(View floatView) {
        if (windowManager != null) {
            windowManager.removeView(floatView);
        }
    }

    private static void onIconClick(String appId) {
        // Records the tapped app before dispatching, so hideFloatingView later removes that app's
        // ball.
        openAppId = appId;
        int order = floatView.getFloatOrder2(appId);
        MiniProgramsBallHelper.getInstance().onFloatClick(order, appId);
    }
}
