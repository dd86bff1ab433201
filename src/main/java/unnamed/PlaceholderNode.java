package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Superscript text of a "sup" tag: three quarters of the size, raised by half its ascent.
 */
public class PlaceholderNode extends MetricAffectingSpan {

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint tp) {
        tp.setTextSize(tp.getTextSize() * 0.75F);
        tp.baselineShift += (int) (tp.ascent() / 2);
    }
}
