/*
 * Shows a single overlay notification near the top of the screen with an icon, title and text, and
 * hides it on a tap, a swipe, or after three seconds. showNoticWindow builds the view through
 * getFloatView, adds it to the WindowManager, plays the notify sound and posts a delayed hide on
 * the main looper. hideNoticWindow removes the view and cancels that hide. The shared instance
 * keeps isShow, floatView, the handler and the pending runnable between these calls, so only one
 * notification is visible at a time.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class CustomNoticWindow {


    private View floatView = null;
    /**
     * True from the start of showNoticWindow until hideNoticWindow runs; while true, further show
     * requests are dropped, not queued.
     */
    private boolean isShow = false;
    private static CustomNoticWindow instance;
    /**
     * Touch-down position inside the notification, read by the touch listener on release and reset
     * to zero after each gesture.
     */
    float downX = 0;
    float downY = 0;


    private Handler handler = null;
    private Runnable disWinRunnable = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParam;

    private CustomNoticWindow() {
    }

    private View getFloatView(final Context context, String icon, String title, String content, final String url) {
        View rootView = View.inflate(context, R.layout.mx_notic_float_view_layout, null);
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.mx_notic_title);
        TextView textViewContent = (TextView) rootView.findViewById(R.id.mx_notic_content);
        ImageView imageViewIcon = (ImageView) rootView.findViewById(R.id.mx_notic_icon);
        textViewTitle.setText(title);
        textViewContent.setText(content);

        if (!TextUtils.isEmpty(icon)) {

            if (icon.startsWith("drawable")) {

                icon = icon.replace("drawable://", "");

                int resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

                if (resId > 0)
                    ImageLoader.getInstance().displayImage(resId, imageViewIcon, MXKit.getInstance().getAppIconImageOptions());

            } else
                ImageLoader.getInstance().displayImage(icon, imageViewIcon, MXKit.getInstance().getAppIconImageOptions());
        }

        // Consumes every event so the release reaches this listener. A move of more than 20 pixels
        // on either axis counts as a swipe and only dismisses; a smaller move counts as a tap that
        // opens url, if any, and then dismisses.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float absX = event.getX() - downX;
                        float absY = event.getY() - downY;
                        if (Math.abs(absY) > 20 || Math.abs(absX) > 20) {
                            hideNoticWindow();
                        } else {
                            if (!TextUtils.isEmpty(url))
                                MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, url);
                            hideNoticWindow();
                        }
                        downX = 0;
                        downY = 0;
                        break;
                }
                return true;
            }
        });

        return rootView;
    }

    public static CustomNoticWindow getInstance() {
        if (instance == null) {
            instance = new CustomNoticWindow();
        }
        return instance;
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform status_bar_height dimension, or returns 0 when it is not defined.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void removeRunnable() {
        if (handler != null)
            handler.removeCallbacks(disWinRunnable);
    }

    /**
     * Removes the view synchronously and cancels the pending auto-hide; when nothing is shown it
     * only clears isShow.
     */
    public void hideNoticWindow() {

        if (windowManager != null && floatView != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
        removeRunnable();

        isShow = false;
    }


    public void showNoticWindow(final Context context, String icon, String title, String content, final String url) {
        if (isShow)
            return;

        isShow = true;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // An application overlay window spanning the screen width; FLAG_NOT_TOUCH_MODAL lets
        // touches outside it reach the windows behind.
        windowParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        windowParam.gravity = Gravity.TOP;
        windowParam.x = 0;
        int w = WindowUtils.dip2px(context, 48);
        // Offset below the top is 48dp plus the status bar plus 20 pixels; e.g. if 48dp is 144px
        // and the status bar is 72px, y is 236.
        int offset = (w + getStatusBarHeight(context)) + 20;
        windowParam.y = offset;
        windowParam.verticalMargin = 0;
        windowParam.horizontalMargin = 0;

        floatView = getFloatView(context, icon, title, content, url);

        // If adding fails, state is rolled back so a later call can try again, then the exception
        // is passed on.
        try {
            windowManager.addView(floatView, windowParam);
        } catch (RuntimeException e) {
            floatView = null;
            isShow = false;
            throw e;
        }

        MXAPI.getInstance(context).startNotifySound(context);

        handler = new Handler(context.getMainLooper());
        removeRunnable();
        disWinRunnable = new Runnable() {
            @Override
            public void run() {
                hideNoticWindow();
            }
        };
        // Auto-dismisses after 3000 ms unless a tap, swipe or explicit hide comes first.
        handler.postDelayed(disWinRunnable, 3000);

    }

}
