/*
 * Span that replaces the characters it covers with its own text. Prefix, suffix and link are kept
 * only as data for callers.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextLinkSpan extends ReplacementSpan {
    private final CharSequence text;
    private final String prefix;
    private final String suffix;
    private final String link;

    public TextLinkSpan(CharSequence text,String prefix,String suffix,String link) {
        super();
        this.text = text;
        this.prefix = prefix;
        this.suffix = suffix;
        this.link = link;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLink() {
        return link;
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        // Ignores the text, start and end arguments and draws the stored text at baseline y.
        canvas.drawText(this.text, 0, this.text.length(), x, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // Measures the same stored text that draw paints, so the reserved width matches. fm is
        // left unchanged, so line height is unaffected.
        return (int) paint.measureText(this.text, 0, this.text.length());
    }

}
