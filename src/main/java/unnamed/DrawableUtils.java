package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Gives a loaded drawable its own size as bounds before rich text shows it, unless it has bounds.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Rect applyIntrinsicBounds(Drawable drawable) {
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable.getBounds();
    }

    public static void prepare(Drawable drawable) {
        applyIntrinsicBounds(drawable);
    }

    public static void prepareDrawable(Drawable drawable) {
        applyIntrinsicBounds(drawable);
    }
}
