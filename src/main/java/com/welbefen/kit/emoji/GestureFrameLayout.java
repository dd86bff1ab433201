/*
 * FrameLayout that hands each touch event to an optional listener before normal dispatch, without
 * consuming it. EmojiAutoPopupWindow relies on this to pause and restart its auto-dismiss timer
 * while the popup is touched.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GestureFrameLayout extends FrameLayout {
    
    private OnTouchEventListener touchListener;
    
    public GestureFrameLayout(@NonNull Context context) {
        this(context, null);
    }
    
    public GestureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GestureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener sees every event before any child, and it cannot block delivery because
            // it returns nothing.
            touchListener.onTouchEvent(ev);
        }
        // Dispatch continues normally, so child click listeners still receive their events.
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Passing null stops the forwarding; only one listener is kept and each call replaces the
     * last.
     */
    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.touchListener = listener;
    }
    
    
    @FunctionalInterface
    public interface OnTouchEventListener {
        
        void onTouchEvent(MotionEvent event);
    }
}
