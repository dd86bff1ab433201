package unnamed;

import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.SpannableBuilder;

/**
 * Span helpers of the markdown renderer.
 */
public abstract class SpanUtils {

    private SpanUtils() {
    }

    /**
     * Sets the span (or each span of an Object[]) over start..end; null spans are skipped.
     */
    public static void setSpans(@NonNull SpannableBuilder builder, @Nullable Object spans, int start, int end) {
        SpannableBuilder.setSpans(builder, spans, start, end);
    }

    /**
     * Whether the given span starts at start, i.e. the line being drawn is the span's first line.
     */
    public static boolean isSpanStart(int start, CharSequence text, Object span) {
        return text instanceof Spanned && ((Spanned) text).getSpanStart(span) == start;
    }
}
