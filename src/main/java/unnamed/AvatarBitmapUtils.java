package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Avatar bitmaps with rounded corners.
 */
public final class AvatarBitmapUtils {

    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    private AvatarBitmapUtils() {
    }

    /**
     * A copy of src whose corners named in the corners mask (CORNER_* flags; 15 for all four) are
     * rounded with the given radius in pixels; the other corners stay square.
     */
    public static Bitmap process(Bitmap src, int radius, int corners) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Corners left out of the mask are painted square again.
        if ((corners & CORNER_TOP_LEFT) == 0) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if ((corners & CORNER_TOP_RIGHT) == 0) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if ((corners & CORNER_BOTTOM_LEFT) == 0) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == 0) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        return out;
    }
}
