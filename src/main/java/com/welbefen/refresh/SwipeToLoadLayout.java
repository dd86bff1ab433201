/*
 * Turns vertical drags on a scrolling child into a signed offset that moves the header or footer
 * and starts a refresh or a load. onInterceptTouchEvent decides when a drag begins, onTouchEvent
 * adds half of each finger step to the offset, and setOffset notifies listeners and asks for a new
 * layout in which onLayout places the children from that offset. Lifting the finger goes through
 * release, which either starts work through setRefreshing or setLoadingMore or animates back to
 * zero. A refresh or load lasts until the caller passes false to the same setter, which animates
 * the offset back and then resets the header or footer.
 */
package com.welbefen.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.welbefen.kit.R;

import unnamed.MotionListener;

/**
 * Pull-to-refresh and pull-to-load-more container. Its children are the refresh header
 * (id swipe_refresh_header, or one set with {@link #setRefreshHeaderView}), the scrolling target
 * (id swipe_target) and the load-more footer (id swipe_load_more_footer); header and footer are
 * optional. Pulling the target down at its top past the trigger offset refreshes; pulling it up at
 * its bottom loads more. With swipe style 0 the target follows the pull; with style 1 it stays
 * and only the header, footer and user trigger see the pull. Header, footer and the user trigger
 * hear every move (positive offsets pull down, negative pull up).
 */
public class SwipeToLoadLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    private View headerView;
    private View targetView;
    private View footerView;
    private MotionListener userTrigger;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * While either this or loadingMore is true, onInterceptTouchEvent lets every touch through to
     * the children.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Style 0 moves the target with the offset in onLayout; any other value leaves the target in
     * place.
     */
    private int swipeStyle;
    /**
     * -1 means unset; any value of 0 or less falls back to the header's height.
     */
    private int refreshTriggerOffset = -1;
    private int loadMoreTriggerOffset = -1;
    private final int touchSlop;
    private float initDownY;
    private float lastY;
    /**
     * True from the move that passes the slop until the finger lifts; onTouchEvent ignores moves
     * at other times.
     */
    private boolean dragging;
    /**
     * Current pull in pixels: positive shows the header from the top, negative shows the footer
     * from the bottom, and 0 is at rest.
     */
    private int offset;
    /**
     * The running offset animation, kept so that a new animation can cancel it.
     */
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header set through setRefreshHeaderView before inflation finishes is kept in place of
        // the one found by id.
        if (headerView == null) {
            headerView = findViewById(R.id.swipe_refresh_header);
        }
        // A missing id leaves the field null, and the code checks for null before each use.
        targetView = findViewById(R.id.swipe_target);
        footerView = findViewById(R.id.swipe_load_more_footer);
    }

    public void setRefreshHeaderView(View view) {
        // Removes the old header unless the same view is passed again, and adds the new one only
        // if it is not already a child, so repeated calls leave a single header. The view must not
        // be null.
        if (headerView != null && headerView != view) {
            removeView(headerView);
        }
        headerView = view;
        if (view.getParent() != this) {
            addView(view);
        }
    }

    public void setUserTrigger(MotionListener userTrigger) {
        this.userTrigger = userTrigger;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setSwipeStyle(int swipeStyle) {
        this.swipeStyle = swipeStyle;
        requestLayout();
    }

    public void setRefreshTriggerOffset(int offset) {
        refreshTriggerOffset = offset;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private int getRefreshTriggerOffset() {
        // A positive explicit offset wins; otherwise the header's measured height is used, so the
        // whole header must show; otherwise 64 dp. E.g. at density 3 with no header this gives 192
        // px.
        if (refreshTriggerOffset > 0) {
            return refreshTriggerOffset;
        }
        return headerView != null && headerView.getMeasuredHeight() > 0 ? headerView.getMeasuredHeight()
                : (int) (64 * getResources().getDisplayMetrics().density);
    }

    private int getLoadMoreTriggerOffset() {
        if (loadMoreTriggerOffset > 0) {
            return loadMoreTriggerOffset;
        }
        // Loading uses the same order: the footer's measured height, else 60 dp (180 px at density
        // 3).
        return footerView != null && footerView.getMeasuredHeight() > 0 ? footerView.getMeasuredHeight()
                : (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshing(boolean refreshing) {
        // Repeating the current value returns at once, so listeners are not called twice for one
        // refresh.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        // On start, the header's own onRefresh runs, the offset animates to the trigger offset so
        // the header stays in view, and the refresh listener is called right away without waiting
        // for the animation.
        if (refreshing) {
            if (headerView instanceof BaseRefreshHeader) {
                ((BaseRefreshHeader) headerView).onRefresh();
            }
            animateOffsetTo(getRefreshTriggerOffset(), null);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else {
            // On end, onComplete goes out at once, and onReset only after the offset is back at 0.
            notifyComplete(headerView);
            animateOffsetTo(0, () -> notifyReset(headerView));
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            if (footerView instanceof BaseLoadMoreFooter) {
                ((BaseLoadMoreFooter) footerView).onLoadMore();
            }
            // A negative target holds the footer visible at the bottom while loading.
            animateOffsetTo(-getLoadMoreTriggerOffset(), null);
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else {
            notifyComplete(footerView);
            animateOffsetTo(0, () -> notifyReset(footerView));
        }
    }

    private void notifyComplete(View view) {
        // The view gets the callback only if it implements MotionListener; the user trigger gets
        // it whenever it is set.
        if (view instanceof MotionListener) {
            ((MotionListener) view).onComplete();
        }
        if (userTrigger != null) {
            userTrigger.onComplete();
        }
    }

    private void notifyReset(View view) {
        if (view instanceof MotionListener) {
            ((MotionListener) view).onReset();
        }
        if (userTrigger != null) {
            userTrigger.onReset();
        }
    }

    private void setOffset(int newOffset, boolean isDragging) {
        offset = newOffset;
        // Offset 0 counts as the header side; the pulling-down flag is true only for positive
        // offsets.
        View moving = newOffset >= 0 ? headerView : footerView;
        if (moving instanceof MotionListener) {
            ((MotionListener) moving).onMove(newOffset, isDragging, newOffset > 0);
        }
        if (userTrigger != null) {
            userTrigger.onMove(newOffset, isDragging, newOffset > 0);
        }
        // onLayout reads the new offset; no child is moved here.
        requestLayout();
    }

    private void animateOffsetTo(int target, final Runnable end) {
        if (animator != null) {
            // Cancelling also ends the old animator, so its end action, such as an onReset, still
            // runs.
            animator.cancel();
        }
        // Starts from the current offset, so an interrupted drag or animation continues without a
        // jump; e.g. going from 150 to 0 takes 300 ms, with each step reported through setOffset
        // as not dragging.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue(), false));
        if (end != null) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }

    private boolean canTargetScrollUp() {
        // canScrollVertically(-1) is true while the target can still scroll toward its top, so a
        // pull-down refresh needs it to be false.
        return targetView != null && targetView.canScrollVertically(-1);
    }

    private boolean canTargetScrollDown() {
        return targetView != null && targetView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || loadingMore) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initDownY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel is measured from the down position, not from the last event, so a slow
                // drag still passes the slop.
                float dy = event.getY() - initDownY;
                // A downward pull needs refresh enabled and the target at its top; an upward pull
                // needs load more enabled and the target at its bottom.
                if (dy > touchSlop && refreshEnabled && !canTargetScrollUp()) {
                    dragging = true;
                } else if (dy < -touchSlop && loadMoreEnabled && !canTargetScrollDown()) {
                    dragging = true;
                }
                if (dragging) {
                    // lastY jumps to the current position so the slop already travelled is not
                    // added to the offset.
                    lastY = event.getY();
                    // Once this method returns true, the rest of the gesture goes to onTouchEvent
                    // and this method is not called again for it, so startDrag runs once per drag.
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    /**
     * Prepares both header and footer, since the pull can still change direction during the drag.
     */
    private void startDrag() {
        if (headerView instanceof MotionListener) {
            ((MotionListener) headerView).onPrepare();
        }
        if (footerView instanceof MotionListener) {
            ((MotionListener) footerView).onPrepare();
        }
        if (userTrigger != null) {
            userTrigger.onPrepare();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture so later events arrive here even when no child took the down
                // event.
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    return true;
                }
                float y = event.getY();
                // Half of each step is added and truncated toward zero; e.g. offset 40 and a 30 px
                // move down give 40 + 15 = 55, while a 1 px move adds 0.
                int newOffset = offset + (int) ((y - lastY) * DRAG_RATE);
                lastY = y;
                // A disabled direction pins the offset at 0 instead of letting it cross into that
                // side.
                if (!refreshEnabled && newOffset > 0 || !loadMoreEnabled && newOffset < 0) {
                    newOffset = 0;
                }
                setOffset(newOffset, true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // release runs only for a drag this layout started.
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void release() {
        // Read before any change to the offset, so the reset below goes to the side that was
        // pulled.
        View moving = offset >= 0 ? headerView : footerView;
        if (moving instanceof MotionListener) {
            ((MotionListener) moving).onRelease();
        }
        if (userTrigger != null) {
            // The user trigger hears onUp before onRelease.
            userTrigger.onUp();
            userTrigger.onRelease();
        }
        // E.g. with a trigger of 192, releasing at 200 starts a refresh, while releasing at 150
        // springs back to 0.
        if (offset > 0 && offset >= getRefreshTriggerOffset()) {
            setRefreshing(true);
        } else if (offset < 0 && -offset >= getLoadMoreTriggerOffset()) {
            setLoadingMore(true);
        } else {
            animateOffsetTo(0, () -> notifyReset(moving));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The target is forced to fill the padded area minus its margins, with negative sizes
        // clamped to 0; header and footer are measured with the parent's specs and their own
        // margins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == targetView) {
                // The cast relies on checkLayoutParams, which makes every child carry this class's
                // LayoutParams.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
                int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Only swipe style 0 moves the target; the header and footer follow the offset in every
        // style.
        int targetShift = swipeStyle == 0 ? offset : 0;
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            // At offset 0 the header sits its full height above the top and slides down as the
            // offset grows; e.g. h 150 and offset 150 put its top at the padding top.
            int headerTop = top + offset - h;
            headerView.layout(left, headerTop, left + headerView.getMeasuredWidth(), headerTop + h);
        }
        if (targetView != null) {
            LayoutParams lp = (LayoutParams) targetView.getLayoutParams();
            int targetTop = top + lp.topMargin + targetShift;
            targetView.layout(left + lp.leftMargin, targetTop, left + lp.leftMargin + targetView.getMeasuredWidth(),
                    targetTop + targetView.getMeasuredHeight());
        }
        if (footerView != null) {
            int bottom = getMeasuredHeight() - getPaddingBottom();
            // The footer starts just below the bottom and a negative offset lifts it; e.g. bottom
            // 1600 and offset -120 give a top of 1480.
            int footerTop = bottom + offset;
            footerView.layout(left, footerTop, left + footerView.getMeasuredWidth(), footerTop + footerView.getMeasuredHeight());
        }
        if (headerView != null) {
            // Keeps the header drawn on top of the other children.
            headerView.bringToFront();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params are converted by generateLayoutParams(ViewGroup.LayoutParams) into this
        // class's type, so the casts in onMeasure and onLayout do not fail.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Margin params; onMeasure and onLayout apply the margins only to the target.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
