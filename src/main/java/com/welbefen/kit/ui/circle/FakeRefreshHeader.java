/*
 * A FrameLayout that accepts RefreshTrigger and MotionListener callbacks but does nothing in any
 * of them. It therefore adds no behavior of its own to pull, move or refresh events.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.MotionListener;
import unnamed.RefreshTrigger;

public class FakeRefreshHeader extends FrameLayout implements RefreshTrigger, MotionListener {

    /**
     * Both shorter constructors chain to the three-argument one, with null attributes and default
     * style 0.
     */
    public FakeRefreshHeader(Context context) {
        this(context, null);
    }

    public FakeRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onMove(int offSet, boolean top, boolean canReach) {

    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onUp() {

    }

}
