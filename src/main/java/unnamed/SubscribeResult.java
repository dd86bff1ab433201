package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Subscript text of a "sub" tag: three quarters of the size, lowered by half its ascent.
 */
public class SubscribeResult extends MetricAffectingSpan {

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
        tp.baselineShift -= (int) (tp.ascent() / 2);
    }
}
