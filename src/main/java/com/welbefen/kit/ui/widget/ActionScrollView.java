/*
 * Turns scroll position changes into coarse actions (top, bottom, moving up, moving down, stopped)
 * and delivers them to one listener, throttled by a delay. onScrollChanged calls
 * checkScrollAction, which compares scrollY with lastScrollY and the child's height and posts an
 * action message to ScrollHandler. The handler calls the listener and sets msgLock, and after
 * delayedTime it releases the lock and resets lastScrollY, so scroll changes inside that window
 * are dropped. On detach, pending messages are removed and the handler is cleared.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.welbefen.kit.utils.logutils.MXLog;

public class ActionScrollView extends ScrollView {

    /**
     * Codes passed to OnScrollActionListener.onScroll; top and bottom are checked before
     * direction, so they win over up, down and stop.
     */
    public static final int ACTION_SCROLL_TOP = -1;

    public static final int ACTION_SCROLL_BOTTOM = 1;  // 滚动到了底部

    public static final int ACTION_SCROLL_UP = 10;  //向上滚动中
    public static final int ACTION_SCROLL_DOWN = 12;  //向下滚动中
    public static final int ACTION_SCROLL_STOP = 11;  //滚动停止

    /**
     * Milliseconds that msgLock stays set after each delivered action.
     */
    private long delayedTime = 0; //滚动事件延时处理时间

    private final static int HANDLE_WHAT_ACTION = 1;
    private final static int HANDLE_WHAT_TIME = 2;
    private final static String TAG_ACTION = "ACTION";
    private final static String TAG_SCROLL_Y = "SCROLL_Y";

    public interface OnScrollActionListener {

        void onScroll(int action, int scrollY);
    }

    private OnScrollActionListener onScrollActionListener;

    public ActionScrollView(Context context) {
        super(context);
    }

    public ActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scroll offset from the previous unlocked check, used to work out the direction of movement.
     */
    private int lastScrollY = 0;

    private ScrollHandler handler = new ScrollHandler();

    private class ScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_WHAT_ACTION://执行某些动作
                    int action = msg.getData().getInt(TAG_ACTION);
                    int scrollY = msg.getData().getInt(TAG_SCROLL_Y);
                    onScrollActionListener.onScroll(action, scrollY);

                    //延时执行某些动作（达到节流的目的）
                    msgLock = true;
                    // While msgLock is set, checkScrollAction returns at once; apart from detach,
                    // this delayed message is the only thing that clears the lock.
                    handler.sendEmptyMessageDelayed(HANDLE_WHAT_TIME, delayedTime);
                    break;
                case HANDLE_WHAT_TIME://延时时间过后自动回到执行某些动作（如上）
                    msgLock = false;
                    // Resetting lastScrollY here means the next direction is measured from where
                    // the view stood when the lock released.
                    lastScrollY = getScrollY();
                    break;
            }


        }
    }

    private boolean msgLock;
    private final static int msg = 0;


    /**
     * 检测当前场景动作的类型
     */
    private void checkScrollAction() {
        if (null != onScrollActionListener) {
            if (msgLock) {
                return;
            }
            // The handler is nulled on detach, so it is recreated if scrolling happens after the
            // view is attached again.
            if (null == handler) {
                handler = new ScrollHandler();
            }
            // The code treats -4132 as "no action"; only other values are posted to the handler.
            int action = -4132;
            int scrollY = getScrollY();

            View contentView = getChildAt(0);

            if (scrollY <= 0) {//滚动到顶部
                action = ACTION_SCROLL_TOP;
            } else {
                // Bottom is reached when the child's height fits within scrollY plus this view's
                // height, e.g. child 1500 and view 800 give bottom for any scrollY of 700 or more.
                if (null != contentView && contentView.getHeight() <= scrollY + getHeight()) {//contentView的高度不超过scrollY加自身高度，代表滚动到了底部
                    action = ACTION_SCROLL_BOTTOM;
                } else {//自由滚动中
                    // e.g. lastScrollY 300 and scrollY 280 give -20, reported as ACTION_SCROLL_UP.
                    int scrollPixel = scrollY - lastScrollY;
                    if (scrollPixel < 0) {//向上滚动中
                        action = ACTION_SCROLL_UP;
                    } else if (scrollPixel > 0) {//向下滚动中
                        action = ACTION_SCROLL_DOWN;
                    } else if (scrollPixel == 0) {//滚动停止
                        action = ACTION_SCROLL_STOP;
                    } else {//未处理则为失败
                        action = -4132;
                    }
                }
            }

            if (action == -4132) {//失败的操作不予处理
                //do nothing
            } else {
                Message message = new Message();
                message.what = HANDLE_WHAT_ACTION;
                Bundle bundle = new Bundle();
                bundle.putInt(TAG_ACTION, action);
                bundle.putInt(TAG_SCROLL_Y, scrollY);
                message.setData(bundle);

                handler.sendMessage(message);//将消息传递给handler进行处理
            }
            MXLog.e("ActionScrollView", "ScrollY : " + getScrollY() + "lastScrollY : " + lastScrollY);
            // Updated after every unlocked check so the next check measures direction from this
            // position.
            lastScrollY = getScrollY();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            MXLog.e("ScrollView", " onDetachedFromWindow() ");
            // Dropping queued messages and clearing the lock keeps a pending action or lock
            // release from reaching the listener after detach.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            msgLock = false;
        } catch (Exception e) {

        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkScrollAction();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Sets the throttle window in milliseconds; it applies from the next delivered action.
     */
    public void setActionDelayedTime(long delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setOnScrollActionListener(OnScrollActionListener onScrollActionListener) {
        this.onScrollActionListener = onScrollActionListener;
    }
}
