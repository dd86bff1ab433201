/*
 * Styles heading text by scaling the paint's current size by a per-level factor and passing the
 * result to the theme. Drawing and measuring go through the same step, so the line layout matches
 * what is drawn.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Text of a markdown heading: bold, sized by its level (1 largest to 6 smallest).
 */
public class ListItemMarkSpan extends MetricAffectingSpan {

    private static final float[] SIZE_MULTIPLIERS = {2.0F, 1.5F, 1.17F, 1.0F, .83F, .67F};

    private final AtMentionData theme;
    private final int level;

    public ListItemMarkSpan(@NonNull AtMentionData theme, @IntRange(from = 1, to = 6) int level) {
        this.theme = theme;
        this.level = level;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint tp) {
        // Levels outside 1 to 6 are clamped. Level 2 at 40px gives 40 × 1.5 = 60px, level 0 uses
        // the level 1 factor 2.0, and level 9 uses .67.
        int index = Math.max(1, Math.min(level, SIZE_MULTIPLIERS.length)) - 1;
        theme.apply(tp, 0, (int) (tp.getTextSize() * SIZE_MULTIPLIERS[index]), true, false);
    }
}
