// Stand-in for cn.jarlen.photoedit (not served): a text placed on an image at a position, in one
// colour and size; commit measures it after a change.
package cn.jarlen.photoedit.operate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextObject {
    private String text;
    private float x;
    private float y;
    private int color = 0xff000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    boolean selected;

    /** x and y are the top left corner of the text, textSize is in pixels. */
    public TextObject(String text, float x, float y, float textSize) {
        this.text = text;
        this.x = x;
        this.y = y;
        paint.setTextSize(textSize);
        commit();
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Applies the colour and measures the text again. */
    public void commit() {
        paint.setColor(color);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        bounds.set(x, y, x + paint.measureText(text), y + r.height());
    }

    void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        bounds.offset(dx, dy);
    }

    boolean contains(float px, float py) {
        return bounds.contains(px, py);
    }

    RectF getBounds() {
        return bounds;
    }

    void draw(Canvas canvas) {
        canvas.drawText(text, x, bounds.bottom - paint.descent() / 2, paint);
    }
}
