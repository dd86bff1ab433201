package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emoji shown as its image in place of its key text (the span's source), with a background
 * color that text selection sets and clears (0 draws none).
 */
public class EmojiSpan extends ImageSpan {

    private int backgroundColor;

    public EmojiSpan(Drawable drawable, String source) {
        super(drawable, source, ImageSpan.ALIGN_BOTTOM);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (backgroundColor != 0) {
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, x + getDrawable().getBounds().width(), bottom, paint);
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
