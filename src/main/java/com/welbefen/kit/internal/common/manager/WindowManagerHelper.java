/*
 * Shows floating overlay windows and lets the user drag them around the screen. createView builds
 * the window layout, getWindowManager fetches and caches the system WindowManager, and
 * windowManagerAddView adds a view with a drag listener. Views added this way are tracked so
 * removeView or clearView can take them down later. getWindowManager must run before any add or
 * remove call, because those calls use the cached manager directly. All added views share one set
 * of touch fields.
 */
package com.welbefen.kit.internal.common.manager;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerHelper {

    private static WindowManagerHelper windowManagerHelp;
    private WindowManager wm;
    private float x;// x坐標
    private float y;// y坐標
    /**
     * Holds each view passed to windowManagerAddView, so that clearView can remove them all.
     */
    private List<View> addedViewList = new ArrayList<>();
    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static WindowManagerHelper getInstance() {
        if (windowManagerHelp == null) {
            windowManagerHelp = new WindowManagerHelper();
        }
        return windowManagerHelp;
    }

    private final Object object = new Object();

    public void clearView() {
        synchronized (object){
            // A failed removal is logged and the loop goes on, so one bad view does not stop the
            // others from being removed.
            for (int i = 0; i < addedViewList.size(); i++) {
                try{
                    wm.removeView(addedViewList.get(i));
                }catch (Exception e){
                    MXLog.e("mx_app_warning",e);
                }
            }
            // The list is emptied even for views whose removal threw.
            addedViewList.clear();
        }
    }

    /**
     * Width and height are taken in dp and converted to pixels. The window is pinned at the
     * top-left origin, never takes focus, and lets touches outside it pass through.
     */
    public WindowManager.LayoutParams createView(Context context, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;//系统提示窗口
        layoutParams.format = 1;
        layoutParams.width = WindowUtils.dip2px(context, width);
        layoutParams.height = WindowUtils.dip2px(context, height);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        return layoutParams;

    }

    public WindowManager getWindowManager(Context context) {
        if (wm == null) {
            // The manager is cached on the first call, so a context passed to later calls is
            // ignored.
            wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return wm;
    }

    public void removeView(View view) {
        synchronized (object){
            try{
                wm.removeView(view);
                // The view leaves the list only if the window manager removed it without throwing.
                addedViewList.remove(view);
            }catch (Exception e){
                MXLog.e("mx_app_warning",e);
            }
        }
    }

    /**
     * These fields are shared by the touch listener of every added view, not kept per view.
     */
    private boolean isSurfaceViewClick = false;//按下超过100毫秒视为移动而非点击，此时消费触摸事件
    private long startTime = 0;
    private long endTime = 0;
    private float mTouchStartX = 0;
    private float mTouchStartY = 0;

    public void windowManagerAddView(View view, final WindowManager.LayoutParams layoutParams) {
        synchronized (object){
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    x = event.getRawX();
                    y = event.getRawY() - 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTouchStartX = event.getX();
                            mTouchStartY = event.getY();
                            isSurfaceViewClick = false;
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The window's corner follows the finger: the raw position minus the
                            // touch offset inside the view. For example, raw (300, 525) with
                            // offset (40, 20) gives x = 260 and y = 525 - 25 - 20 = 480.
                            layoutParams.x = (int) (x - mTouchStartX);
                            layoutParams.y = (int) (y - mTouchStartY);
                            wm.updateViewLayout(v, layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            layoutParams.x = (int) (x - mTouchStartX);
                            layoutParams.y = (int) (y - mTouchStartY);
                            wm.updateViewLayout(v, layoutParams);
                            mTouchStartX = mTouchStartY = 0;
                            endTime = System.currentTimeMillis();
                            // DOWN and MOVE return false because DOWN resets the flag. An UP more
                            // than 100 ms after DOWN returns true, which consumes the event so it
                            // is not treated as a click.
                            isSurfaceViewClick = (endTime - startTime) > 100;
                            break;
                    }
                    return isSurfaceViewClick;
                }
            });
            if(!addedViewList.contains(view)){
                addedViewList.add(view);
            }
            wm.addView(view, layoutParams);
        }

    }
}
