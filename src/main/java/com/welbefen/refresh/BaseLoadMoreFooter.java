/*
 * Base class for a load-more footer placed in SwipeToLoadLayout. The layout calls onLoadMore when
 * loading starts, onMove with negative offsets as the footer is pulled up, and onComplete when
 * loading ends. Subclasses must implement those three methods; onReset, onPrepare, onRelease and
 * onUp do nothing unless overridden.
 */
package com.welbefen.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.MotionListener;

/**
 * 加载更多底部的基类
 */
public abstract class BaseLoadMoreFooter extends FrameLayout implements MotionListener {

    public BaseLoadMoreFooter(Context context) {
        this(context, null);
    }

    public BaseLoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called when loading more starts.
     */
    public abstract void onLoadMore();

    @Override
    public abstract void onComplete();

    @Override
    public abstract void onMove(int offset, boolean isDraggingContent, boolean isPullingDown);

    @Override
    public void onReset() {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onUp() {
    }
}
