/*
 * Leading-margin span that paints a filled rectangle beside each line. It uses a copy of the text
 * paint restyled by AtMentionData, which also supplies the margin width.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;

/**
 * A span which draws a filled bar in the leading margin of the text.
 */
public class RoundedMarginSpan implements LeadingMarginSpan {
  private final Rect bounds = DrawingObjects.rect();
  private final Paint paint = DrawingObjects.paint();
  private final AtMentionData style;

  public RoundedMarginSpan(@NonNull AtMentionData atMentionData) {
    this.style = atMentionData;
  }

  @Override public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
      int start, int end, boolean first, Layout layout) {
    final int right = style.getBarWidth();
    // Copying p keeps applyStyle from altering the paint the text itself is drawn with.
    paint.set(p);
    style.applyStyle(this.paint);
    // The bar starts one bar width from x, in the text direction. With a width of 4, x = 0 and dir
    // = 1 give 4 to 8, while x = 100 and dir = −1 give 92 to 96.
    int w = x + right * dir;
    int bgRight = w + dir * right;
    bounds.set(Math.min(w, bgRight), top, Math.max(w, bgRight), bottom);
    c.drawRect(bounds, paint);
  }

  @Override public int getLeadingMargin(boolean first) {
    return style.getLeadingMargin();
  }
}
