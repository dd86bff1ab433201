/*
 * Fakes italics by skewing text; drawing and measuring use the same skew so widths match the drawn
 * glyphs.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ItalicSpan extends MetricAffectingSpan {
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSkewX(-0.25f);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSkewX(-0.25f);
    }
}
