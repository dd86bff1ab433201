package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampPosition;

/**
 * Draws a {@link RubberStamp} over a copy of its base image. A bitmap stamp wins over a text one;
 * TILE repeats the stamp over the whole image, every other position places it once (CUSTOM puts
 * it at the margin as offsets).
 */
public class StampRenderer {

    private final Context context;

    public StampRenderer(Context context) {
        this.context = context;
    }

    public Bitmap render(RubberStamp stamp) {
        Bitmap base = stamp.base;
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float stampWidth;
        float stampHeight;
        float ascent = 0;
        boolean drawBitmap = stamp.stampBitmap != null;
        if (drawBitmap) {
            stampWidth = stamp.stampBitmap.getWidth();
            stampHeight = stamp.stampBitmap.getHeight();
        } else {
            if (stamp.text == null) {
                return result;
            }
            paint.setColor(stamp.textColor);
            paint.setTextSize(stamp.textSize);
            if (stamp.shadowRadius > 0) {
                paint.setShadowLayer(stamp.shadowRadius, stamp.shadowDx, stamp.shadowDy, stamp.shadowColor);
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            ascent = metrics.ascent;
            stampWidth = paint.measureText(stamp.text);
            stampHeight = metrics.descent - metrics.ascent;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        if (stamp.position == RubberStampPosition.TILE) {
            // Turn the whole canvas around the image centre and cover the image's diagonal, so
            // the turned rows still fill every corner.
            canvas.save();
            canvas.rotate(stamp.rotation, width / 2f, height / 2f);
            float diagonal = (float) Math.sqrt((double) width * width + (double) height * height);
            float stepX = stampWidth + Math.max(stamp.marginX, 1);
            float stepY = stampHeight * 2 + stamp.marginY;
            for (float y = (height - diagonal) / 2; y < (height + diagonal) / 2; y += stepY) {
                for (float x = (width - diagonal) / 2; x < (width + diagonal) / 2; x += stepX) {
                    drawStamp(canvas, stamp, paint, drawBitmap, x, y, ascent);
                }
            }
            canvas.restore();
            return result;
        }

        float x;
        float y;
        switch (stamp.position) {
            case TOP_LEFT:
                x = stamp.marginX;
                y = stamp.marginY;
                break;
            case TOP_CENTER:
                x = (width - stampWidth) / 2;
                y = stamp.marginY;
                break;
            case TOP_RIGHT:
                x = width - stampWidth - stamp.marginX;
                y = stamp.marginY;
                break;
            case CENTER_LEFT:
                x = stamp.marginX;
                y = (height - stampHeight) / 2;
                break;
            case CENTER_RIGHT:
                x = width - stampWidth - stamp.marginX;
                y = (height - stampHeight) / 2;
                break;
            case BOTTOM_LEFT:
                x = stamp.marginX;
                y = height - stampHeight - stamp.marginY;
                break;
            case BOTTOM_CENTER:
                x = (width - stampWidth) / 2;
                y = height - stampHeight - stamp.marginY;
                break;
            case BOTTOM_RIGHT:
                x = width - stampWidth - stamp.marginX;
                y = height - stampHeight - stamp.marginY;
                break;
            case CUSTOM:
                x = stamp.marginX;
                y = stamp.marginY;
                break;
            case CENTER:
            default:
                x = (width - stampWidth) / 2;
                y = (height - stampHeight) / 2;
                break;
        }
        canvas.save();
        canvas.rotate(stamp.rotation, x + stampWidth / 2, y + stampHeight / 2);
        drawStamp(canvas, stamp, paint, drawBitmap, x, y, ascent);
        canvas.restore();
        return result;
    }

    /** Draws the stamp with its top-left corner at (x, y). */
    private static void drawStamp(Canvas canvas, RubberStamp stamp, Paint paint, boolean drawBitmap,
                                  float x, float y, float ascent) {
        if (drawBitmap) {
            canvas.drawBitmap(stamp.stampBitmap, x, y, paint);
        } else {
            canvas.drawText(stamp.text, x, y - ascent, paint);
        }
    }
}
