/*
 * Draws one draggable floating ball as a FrameLayout in its own window, showing an app icon.
 * Touches move the window by writing into the WindowManager.LayoutParams supplied through
 * setParams, so setParams must run before any touch reaches the view. A short tap calls the
 * IconClickListener; after a drag the ball is animated to the nearer side of the screen with a
 * bounce. The constructor registers the view with MiniProgramsBallHelper under its app id.
 */
package com.welbefen.kit.internal.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class MiniProgramsBallView extends FrameLayout {

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private ImageView iconView;

    /**
     * Touch position within the view at ACTION_DOWN, used as the offset between the finger and the
     * window's top-left corner.
     */
    private float downX;

    private float downY;

    /**
     * Screen position at ACTION_DOWN, compared against the position at ACTION_UP to tell a tap
     * from a drag.
     */
    private float downRawX;

    private float downRawY;

    private float rawX;

    private float rawY;

    private ValueAnimator animator;

    private boolean dragging = false;

    private IconClickListener clickListener;

    /**
     * System distance in pixels a finger may travel and still count as a tap.
     */
    private int touchSlop;

    public MiniProgramsBallView(@NonNull Context context, int order, String appId) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_floating, this);
        iconView = (ImageView) (findViewById(R.id.float_id));
        MiniProgramsBallHelper.getInstance().putFloatView(appId, this);
        ViewConfiguration configuration = ViewConfiguration.get(context.getApplicationContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public int getFloatOrder2(String appId) {
        return MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
    }

    public View getFloatView2(String appId) {
        return MiniProgramsBallHelper.getInstance().getFloatView(appId);
    }

    /**
     * When the animation ends it drops its listeners and sets animator to null, so cancelAnimator
     * then has nothing to cancel.
     */
    private void startBounceAnimation() {
        animator.setInterpolator(new BounceInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator = null;
            }
        });
        animator.setDuration(2000).start();
    }

    /**
     * Skips the window update once the view is detached, since the animation may still be running
     * after the ball is removed.
     */
    private void updateLayoutX(ValueAnimator animation) {
        layoutParams.x = (Integer) animation.getAnimatedValue();
        if (isAttachedToWindow()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Stops any snap animation still running, so it does not fight the new drag.
                cancelAnimator();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Moves only when the finger has gone more than 3 px on both axes; subtracting the
                // down offset keeps the same point of the ball under the finger.
                if (Math.abs(downX - moveX) > 3 && Math.abs(downY - moveY) > 3) {
                    layoutParams.x = (int) (x - downX);
                    layoutParams.y = (int) (y - downY);
                    windowManager.updateViewLayout(this, layoutParams);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                rawX = event.getRawX();
                rawY = event.getRawY();
                // For example, with a touch slop of 8, a release 5 px from the down point counts
                // as a tap and 20 px counts as a drag.
                dragging = Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop;
                if (!dragging) {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                    return false;
                }

                // snap to the nearer screen edge
                boolean isOnTheLeft = layoutParams.x * 2 + getWidth() <= WindowUtils.getScreenWidth(getContext().getApplicationContext());
                int startX = layoutParams.x;
                int endX = isOnTheLeft ?
                        10
                        : WindowUtils.getScreenWidth(this.getContext().getApplicationContext()) - getWidth() + 100;

                animator = ValueAnimator.ofInt(startX, endX);
                animator.addUpdateListener(animation -> updateLayoutX(animation));
                startBounceAnimation();
                break;
            default:
        }

        return dragging;
    }

    public void setFloatingIcon(String url) {
        ImageLoader.getInstance().displayImage(url, iconView, MXKit.getInstance().getAppIconImageOptions());
    }

    public void setFloatOnClickListener(IconClickListener listener) {
        clickListener = listener;
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public interface IconClickListener {
        void onClick();
    }
}
