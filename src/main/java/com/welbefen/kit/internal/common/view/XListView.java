package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.internal.common.view.cal.IXListViewListener;

/**
 * A ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the header down
 * past its full height and releasing asks the listener to refresh; reaching the last row while more
 * data is announced asks it to load more. The caller ends each with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final float OFFSET_RADIO = 1.8f;

    private float lastY = -1;
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;

    private LinearLayout headerContent;
    private ProgressBar headerProgress;
    private TextView headerTime;
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private LinearLayout footerView;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;
    private boolean hasMore = true;
    private boolean anaDataViewVisible = true;
    private boolean footerAdded = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        super.setOnScrollListener(this);
        headerHeight = dp(60);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerTime = new TextView(context);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerContent.addView(headerTime);
        // Not added as a list header: the callers read onItemClick positions as indexes of their data.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, dp(10), 0, dp(10));
        footerView.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(24), dp(24)));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        updateFooter();
    }

    /**
     * False when the last page has been loaded: the footer goes away and no more loads are asked.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    /**
     * Whether the list may show its no-more-data view; this list draws none, so it leaves loading more
     * (the footer) as setPullLoadEnable and setHasMore set it.
     */
    public void setAnaDataViewVisiable(boolean visible) {
        anaDataViewVisible = visible;
    }

    private void updateFooter() {
        boolean show = enablePullLoad && hasMore;
        if (show && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!show && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerProgress.setVisibility(View.GONE);
        }
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        pullLoading = false;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private void startLoadMore() {
        pullLoading = true;
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerContent.getLayoutParams().height;
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (visible > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight((int) (visible + deltaY / OFFSET_RADIO));
                    invokeOnScrolling();
                }
                break;
            default:
                lastY = -1;
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0) {
                    if (headerContent.getLayoutParams().height > headerHeight) {
                        pullRefreshing = true;
                        headerProgress.setVisibility(View.VISIBLE);
                        setHeaderVisibleHeight(headerHeight);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void invokeOnScrolling() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (footerAdded && !pullLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * A scroll listener that is also told while the header is being pulled.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
