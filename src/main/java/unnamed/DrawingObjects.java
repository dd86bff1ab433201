package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Drawing objects shared by spans. Spans draw on the main thread only and set every value they
 * use before drawing, so one instance of each serves them all.
 */
final class DrawingObjects {

    private static final Rect RECT = new Rect();
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DrawingObjects() {
    }

    static Rect rect() {
        return RECT;
    }

    static Paint paint() {
        return PAINT;
    }
}
