/*
 * Base class for pull-to-refresh header views, built as a FrameLayout that receives both refresh
 * and motion callbacks. Subclasses must supply onComplete, onMove and onRefresh, while onReset,
 * onPrepare, onRelease and onUp do nothing by default, so a subclass overrides only the stages it
 * reacts to.
 */
package com.welbefen.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.MotionListener;
import unnamed.RefreshTrigger;

/**
 * 刷新头部的基类
 */
public abstract class BaseRefreshHeader extends FrameLayout implements RefreshTrigger, MotionListener {

    /**
     * Each shorter constructor delegates to the three-argument one with null attributes and style
     * 0.
     */
    public BaseRefreshHeader(Context context) {
        this(context, null);
    }

    public BaseRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public abstract void onComplete();

    @Override
    abstract public void onMove(int offset, boolean isDraggingContent, boolean isPullingDown);

    @Override
    abstract public void onRefresh();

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
