/*
 * Draws a small downward-pointing triangle in the leading margin where a span begins, and also
 * sets the span's text size and color. getLeadingMargin reserves bulletWidth + gap pixels only
 * when the marker text is non-empty. drawLeadingMargin paints the triangle through drawBullet.
 * updateMeasureState and updateDrawState both go through applyTextStyle, so measuring and drawing
 * use the same size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/**
 * 自定义的BulletSpan，在行首绘制三角形标记并设置文字大小和颜色
 */
public class BulletSpan2 extends MetricAffectingSpan implements LeadingMarginSpan {
    private String text;
    private int color;
    private int gap;
    private float textSize;
    private int bulletWidth;
    private int bulletHeight;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BulletSpan2(String text, float textSize, int color, int gap, int radius) {
        this.text = text;
        this.textSize = textSize;
        this.color = color;
        this.gap = gap;
        this.bulletWidth = radius;
        // Height is two thirds of the width using integer division, so radius 10 gives 6 and
        // radius 4 gives 2.
        bulletHeight = (radius * 2) / 3;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return TextUtils.isEmpty(text) ? 0 : bulletWidth + gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int
            bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // The triangle is drawn only when SpanUtils.isSpanStart accepts this line's start offset.
        // this.text is the marker field, not the laid-out text parameter, and an empty marker
        // draws nothing, matching the zero margin.
        if (SpanUtils.isSpanStart(start, text, this) && !TextUtils.isEmpty(this.text)) {
            drawBullet(c, x, dir, top, bottom);
        }
    }

    private void drawBullet(Canvas c, int x, int dir, int top, int bottom) {
        paint.setColor(color);
        int middleY = (top + bottom) / 2;
        // The shared path is cleared before each draw. The triangle's base runs along the top and
        // its apex sits below the base's middle, centered on the line's vertical midpoint. For dir
        // <= 0 (right-to-left) the shape extends leftward from x instead of rightward.
        path.reset();
        if (dir > 0) {
            path.moveTo(x + bulletWidth / 2f, middleY + bulletHeight / 2f);
            path.lineTo(x, middleY - bulletHeight / 2f);
            path.lineTo(x + bulletWidth, middleY - bulletHeight / 2f);
        } else {
            path.moveTo(x - bulletWidth / 2f, middleY + bulletHeight / 2f);
            path.lineTo(x - bulletWidth, middleY - bulletHeight / 2f);
            path.lineTo(x, middleY - bulletHeight / 2f);
        }
        path.close();
        c.drawPath(path, paint);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTextStyle(ds);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint tp) {
        applyTextStyle(tp);
    }

    private void applyTextStyle(TextPaint ds) {
        ds.setTextSize(textSize);
        ds.setColor(color);
    }
}
