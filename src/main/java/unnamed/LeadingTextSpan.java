/*
 * A leading-margin span that draws its string in the margin beside the span's first line, using a
 * copy of that line's paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;

/**
 * Draws a leading text (an ordered list item's number, e.g. "3.") in the leading margin of the
 * item's first line, right-aligned against the text.
 */
public class LeadingTextSpan implements LeadingMarginSpan {

    private final AtMentionData config;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeadingTextSpan(@NonNull AtMentionData config, @NonNull String text) {
        this.config = config;
        this.text = text;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return config.getLeadingMargin();
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
            CharSequence text, int start, int end, boolean first, Layout layout) {
        // The text is drawn only on a first line, and only where SpanUtils reports this span
        // starting at start.
        if (!first || !SpanUtils.isSpanStart(start, text, this)) {
            return;
        }
        paint.set(p);
        final int width = (int) (paint.measureText(this.text) + .5F);
        final int margin = config.getLeadingMargin();
        // In left-to-right text the string ends at the margin's edge; for example, x 0, margin 60
        // and width 20 draw it from 40. Otherwise it starts a margin's width left of x.
        final int left = dir > 0 ? x + margin - width : x - margin;
        c.drawText(this.text, left, baseline, paint);
    }
}
