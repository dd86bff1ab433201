/*
 * Reserves a fixed 40px margin on every line of a list item and paints the item's mark in it once,
 * on the first line where the span starts.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * An HTML list item: its number ("3.") when it sits in an ordered list, else a bullet, drawn in
 * the leading margin of its first line.
 */
public class ListItemSpan implements LeadingMarginSpan {

    private static final int MARGIN = 40;
    private static final int BULLET_RADIUS = 4;

    private final int number;

    public ListItemSpan() {
        this(-1);
    }

    public ListItemSpan(int number) {
        this.number = number;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return MARGIN;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
            CharSequence text, int start, int end, boolean first, Layout layout) {
        // Later lines of the item get the same margin call, so without this check the mark would
        // repeat on each of them.
        if (!first || !SpanUtils.isSpanStart(start, text, this)) {
            return;
        }
        Paint.Style style = p.getStyle();
        if (number > 0) {
            String mark = number + ".";
            float width = p.measureText(mark);
            // The number ends 8px (twice the radius) before the text edge. With x 0 and width 12,
            // left to right gives 40 − 12 − 8 = 20; right to left mirrors this from x.
            c.drawText(mark, dir > 0 ? x + MARGIN - width - BULLET_RADIUS * 2 : x - MARGIN + BULLET_RADIUS * 2,
                    baseline, p);
        } else {
            p.setStyle(Paint.Style.FILL);
            // Any number of zero or below, including the -1 of the no-argument constructor, gets a
            // dot at mid-margin and mid-line height.
            c.drawCircle(x + dir * MARGIN / 2F, (top + bottom) / 2F, BULLET_RADIUS, p);
        }
        // The paint is shared with the text drawing, so its style is put back after the fill.
        p.setStyle(style);
    }
}
