/*
 * Supplies highlight and background colors and applies styling for one named Prism4j syntax token
 * over a range of a SpannableStringBuilder.
 */
package unnamed;

import android.text.SpannableStringBuilder;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import io.noties.prism4j.Prism4j;

public interface TextStyleCallback {
    @ColorInt
    int getHighlightColor();

    @ColorInt
    int getBackgroundColor();

    void applySpan(@NonNull String name, @NonNull Prism4j.Syntax spanStyle, @NonNull SpannableStringBuilder stringBuilder, int start, int end);
}
