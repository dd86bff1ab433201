package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Bold text for strong emphasis. Applied when measuring and when drawing, so the measured width
 * matches the drawn text.
 */
public class StrongSpan extends MetricAffectingSpan {
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setFakeBoldText(true);
    }
}
