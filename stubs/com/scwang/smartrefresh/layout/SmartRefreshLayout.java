/* Stand-in for SmartRefreshLayout 1.x (not served): a frame around the content that calls the refresh listener on a pull down at the top and the load-more listener on a pull up at the bottom. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import unnamed.LoadMoreListener;
import unnamed.OnSubscribe;
import unnamed.RefreshLayout;

/**
 * A move past the touch slop is taken by onInterceptTouchEvent: down while the content is at its
 * top, or up while it is at its bottom. On release, onTouchEvent sets Refreshing or Loading and
 * calls the listener, and no new pull starts until a finish method sets the state back to None.
 * Unlike the library, no header or footer shows and the content does not follow the finger.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnSubscribe refreshListener;
    private LoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setOnRefreshListener(OnSubscribe listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        state = RefreshState.None;
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        state = RefreshState.None;
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        state = RefreshState.None;
        noMoreData = true;
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    return true;
                }
                if (dy < -touchSlop && enableLoadMore && !noMoreData && !content.canScrollVertically(1)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && state == RefreshState.None) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && enableRefresh && refreshListener != null) {
                state = RefreshState.Refreshing;
                noMoreData = false;
                refreshListener.subscribe(this);
            } else if (dy < -touchSlop && enableLoadMore && !noMoreData && loadMoreListener != null) {
                state = RefreshState.Loading;
                loadMoreListener.onLoadMore(this);
            }
        }
        return true;
    }
}
