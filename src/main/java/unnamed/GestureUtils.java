package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Geometry of touch events.
 */
public final class GestureUtils {

    private GestureUtils() {
    }

    /**
     * The mean position of all pointers of the event.
     */
    public static PointF getCentroid(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0f;
        float y = 0f;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        return new PointF(x / count, y / count);
    }
}
