package unnamed;

import android.text.SpannableStringBuilder;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Supplies the highlight and background colors and applies a named span style to the builder
 * between start and end.
 */
public interface TextStyleCallback {
    @ColorInt
    int getHighlightColor();

    @ColorInt
    int getBackgroundColor();

    void applySpan(@NonNull String name, @NonNull StyledText.SpanStyle spanStyle, @NonNull SpannableStringBuilder stringBuilder, int start, int end);
}
