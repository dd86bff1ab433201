package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Shared drawing objects for spans, which all draw on the UI thread and set them up before each use.
 */
public final class PaintPool {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final RectF RECT_F = new RectF();
    private static final Rect RECT = new Rect();

    private PaintPool() {
    }

    public static Paint obtainPaint() {
        return PAINT;
    }

    public static RectF obtainRectF() {
        return RECT_F;
    }

    public static Rect obtainRect() {
        return RECT;
    }
}
