package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

/**
 * A text input node that reads its settings from its attributes and is as tall as its text rows:
 * one row unless a subclass says otherwise.
 */
public class AttributeTextView {
    private final Map<String, Object> attributes = new HashMap<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * Reads the node's settings after its attributes changed.
     */
    protected void applyAttributes() {
    }

    /**
     * The height of one text row in the node's paint.
     */
    protected float getRowHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    protected float computeHeight() {
        return getRowHeight();
    }
}
