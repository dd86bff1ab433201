package unnamed;

import android.view.MotionEvent;

/**
 * A listener for fling events
 */
public interface FlingListener {
    /**
     * Receives the events at both ends of the fling and its velocity on each axis.
     */
    boolean onFling(MotionEvent start, MotionEvent finish,
                    float velocityX, float velocityY);
}
