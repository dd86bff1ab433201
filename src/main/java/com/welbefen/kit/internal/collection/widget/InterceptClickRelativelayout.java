/*
 * Behaves as a RelativeLayout that claims every touch gesture for itself: onInterceptTouchEvent
 * always returns true, so child views never receive touch events and the layout's own onTouchEvent
 * handles them instead.
 */
package com.welbefen.kit.internal.collection.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InterceptClickRelativelayout extends RelativeLayout {

    public InterceptClickRelativelayout(@NonNull Context context) {
        super(context);
    }

    public InterceptClickRelativelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptClickRelativelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
