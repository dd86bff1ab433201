package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Marks text with a background color that can be changed after the span is set.
 */
public class HighlightSpan extends CharacterStyle implements UpdateAppearance {

    private int backgroundColor;

    public HighlightSpan(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.bgColor = backgroundColor;
    }
}
