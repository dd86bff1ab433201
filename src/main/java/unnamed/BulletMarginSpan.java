/*
 * Gives a paragraph a fixed leading margin of config.getMargin() pixels and, on the first line
 * where this span starts, draws a 4dp bullet centred in that margin and on the text's vertical
 * middle. The bullet is a filled oval for shape 0, an outlined oval for shape 1 and a filled
 * square for any other value. Drawing uses a private Paint copied from the layout's paint and then
 * styled by config. The Canvas state is saved before drawing and restored afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class BulletMarginSpan implements LeadingMarginSpan {

    /**
     * Constant false, so drawLeadingMargin always takes the non-debug placement branch.
     */
    private static final boolean DEBUG = false;

    /**
     * Selects the bullet drawing: 0 is a filled oval, 1 is a stroked oval, any other value is a
     * filled square.
     */
    private final int shape;
    private AtMentionData config;

    /**
     * Taken from PaintPool once per span and reused and overwritten on every draw.
     */
    private final Paint paint = PaintPool.obtainPaint();
    private final RectF ovalBounds = PaintPool.obtainRectF();
    private final Rect rectBounds = PaintPool.obtainRect();

    public BulletMarginSpan(@NonNull AtMentionData config,
                            @IntRange(from = 0) int shape) {
        this.config = config;
        this.shape = shape;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
                                  int baseline, int bottom, CharSequence text, int start, int end,
                                  boolean first, Layout layout) {

        if (first) {
            // Drawing happens only on a paragraph's first line, and only where hasSpanStartAt
            // reports this span starting at the line start; other lines keep the margin but get no
            // bullet.
            if (SpanUtils2.hasSpanStartAt(start, text, this)) {

                // The layout's paint p is copied rather than changed, so colour and size are
                // inherited while config's settings and the style set below stay local to the
                // bullet.
                paint.set(p);
                config.applyToPaint(paint);

                // Allow the Canvas to restore to the previous state after we're done.
                final int saveCount = c.save();
                try {
                    final int bulletMargin = config.getMargin();
                    paint.descent();
                    paint.ascent();

                    // The bullet's side length is 4dp converted to pixels, and it is used for both
                    // width and height.
                    int height = WindowUtils.dip2px(ContextProvider.getContext(), 4.0F);

                    // set the bullet's starting x offset
                    final int lx = (bulletMargin - height) / 2;

                    int left;
                    int right;
                    if (DEBUG) {
                        final int xOffset = (dir < 0)
                                ? x - (layout.getWidth() - bulletMargin * shape)
                                : bulletMargin * shape - x;
                        final int l = x + lx * dir;
                        final int r = dir * height + l;
                        left = Math.min(l, r) + dir * xOffset;
                        right = Math.max(l, r) + dir * xOffset;
                    } else {
                        // For dir <= 0 (right-to-left), x is the margin's right edge, so the
                        // margin's left edge is x - margin. Example: x=500, margin 40, lx 16 gives
                        // 476..484; left-to-right with x=0 gives 16..24.
                        left = (dir <= 0 ? x - bulletMargin : x) + lx;
                        right = left + height;
                    }

                    // ensure bullets span [by, bh] vertically, centred on the text
                    int by = baseline + (int) ((paint.descent() + paint.ascent()) / 2f + 0.5f) - height / 2;
                    int bh = height + by;

                    if (shape == 0 || shape == 1) {
                        ovalBounds.set(left, by, right, bh);
                        final Paint.Style style = (shape == 0)
                                ? Paint.Style.FILL
                                : Paint.Style.STROKE;
                        paint.setStyle(style);
                        c.drawOval(ovalBounds, paint);
                    } else {
                        rectBounds.set(left, by, right, bh);
                        paint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectBounds, paint);
                    }
                } finally {
                    // Restores the canvas even if drawing throws, so later spans see the original
                    // state.
                    c.restoreToCount(saveCount);
                }

            }
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same margin is returned for first and following lines, so wrapped lines stay
        // indented under the bullet.
        return config.getMargin();
    }

}
