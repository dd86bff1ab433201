/*
 * Builds a fixed view tree in its constructor: the frame holds an InternalScrollView, which holds
 * a vertical LinearLayout whose first child is the header FrameLayout and whose next child is the
 * scroll content. The setters swap views in and out of those containers, removing the previous one
 * first, and setHeaderLayoutParams sizes the header container and the current zoom view together.
 * Scroll positions reach callers only through the listeners set on the view returned by
 * getPullRootView.
 */
package com.welbefen.kit.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a header: a zoom view (a cover picture) behind a header view, and the
 * content below. The header keeps the height its layout parameters give it.
 */
public class PullToZoomScrollViewEx extends FrameLayout {

    public interface OnScrollViewChangedListener {
        void onScrollViewChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * The inner scroll view; it reports its scrolling to a listener.
     */
    public static class InternalScrollView extends ScrollView {
        /**
         * Listeners of two types are kept in separate fields, so one of each can be set at once.
         */
        private ScrollChangedListener scrollChangedListener;
        private OnScrollViewChangedListener onScrollViewChangedListener;

        public InternalScrollView(Context context) {
            super(context);
        }

        /**
         * Both setters share a name and are picked by the argument's type; both interfaces take
         * four ints, so a lambda argument needs a cast to choose one.
         */
        public void setOnScrollViewChangedListener(ScrollChangedListener listener) {
            this.scrollChangedListener = listener;
        }

        public void setOnScrollViewChangedListener(OnScrollViewChangedListener listener) {
            this.onScrollViewChangedListener = listener;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // super runs first, so the scroll view's own handling is done before the listeners
            // hear of the change; each listener is skipped when null.
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollChangedListener != null) {
                scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
            }
            if (onScrollViewChangedListener != null) {
                onScrollViewChangedListener.onScrollViewChanged(l, t, oldl, oldt);
            }
        }
    }

    private final InternalScrollView rootView;
    private final LinearLayout contentContainer;
    private final FrameLayout headerContainer;
    private View headerView;
    private View zoomView;
    private View scrollContentView;
    private boolean parallax = true;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = new InternalScrollView(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        // The header container is added first, so it stays on top and setScrollContentView appends
        // content after it.
        contentContainer.addView(headerContainer);
        rootView.addView(contentContainer);
        addView(rootView);
    }

    public View getPullRootView() {
        return rootView;
    }

    public void setZoomView(View view) {
        // Passing null removes the current zoom view and leaves none; setHeaderView and
        // setScrollContentView behave the same way.
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        zoomView = view;
        if (view != null) {
            // Index 0 puts the zoom view under the header view in the header container, so the
            // header draws over it.
            headerContainer.addView(view, 0);
        }
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            // Added last, so the header view lies above the zoom view.
            headerContainer.addView(view);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setScrollContentView(View view) {
        if (scrollContentView != null) {
            contentContainer.removeView(scrollContentView);
        }
        scrollContentView = view;
        if (view != null) {
            contentContainer.addView(view);
        }
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        headerContainer.setLayoutParams(params);
        if (zoomView != null) {
            // Only the zoom view present now gets the same width and height; one set later keeps
            // its own parameters, so setZoomView must come first.
            zoomView.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
        }
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public boolean isParallax() {
        return parallax;
    }
}
