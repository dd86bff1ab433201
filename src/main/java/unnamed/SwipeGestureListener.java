/*
 * Turns fling gestures into left or right swipe callbacks. onDown keeps the latest down event as a
 * fallback start point. onFling checks each fling against thresholds converted from dp to pixels
 * at construction, then compares horizontal and vertical travel.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public static final int SWIPE_MARGIN = 20;
    private static final float OFFSET_DP = 250;
    private static final float VELOCITY_DP = 325;
    private final SwipeListener listener;
    public interface SwipeListener {
        public void onSwipeLeft(MotionEvent startEvent, MotionEvent endEvent);
        public void onSwipeRight(MotionEvent startEvent, MotionEvent endEvent);
    }

    private int minVelocityPx, maxOffsetPx;
    private MotionEvent lastDown = null;

    public SwipeGestureListener(Context ctx, SwipeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("'listener' may not be null");
        }
        this.listener = listener;
        final float density = ctx.getResources().getDisplayMetrics().density;
        // Rounds dp to px: with density 2.0, 325 dp gives 650 px/s and 250 dp gives 500 px.
        minVelocityPx = (int)(VELOCITY_DP * density + 0.5f);
        maxOffsetPx = (int)(OFFSET_DP * density + 0.5f);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        this.lastDown = e;
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // When the first event is null, the saved down event stands in as the start point.
        MotionEvent startEvent = e1 == null ? lastDown : e1;
        if (startEvent == null || e2 == null) return false;
        final float offsetX = e2.getX() - startEvent.getX();
        final float offsetY = e2.getY() - startEvent.getY();
        // Horizontal travel must exceed four times the vertical: offsetY 10 gives offset 40, so
        // offsetX -50 is a left swipe and 30 is neither.
        final int offset = (int)Math.abs(4 * offsetY);
        try {
            if (Math.abs(offsetY) > maxOffsetPx || Math.abs(velocityX) < minVelocityPx) {
                // outside of set bounds
                return false;
            }
            if (offsetX < -1 * offset) {
                // swipe to left
                listener.onSwipeLeft(startEvent, e2);
            } else if (offsetX > offset) {
                // swipe to Right
                listener.onSwipeRight(startEvent, e2);
            } else {
                return false;
            }
            e2.setAction(MotionEvent.ACTION_CANCEL);
        } catch (Exception ignored) {
        }
        // Always returns false, even after a reported swipe, and exceptions thrown by the listener
        // are swallowed.
        return false;
    }
}
