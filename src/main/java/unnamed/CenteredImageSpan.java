package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.utils.SpanUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CenteredImageSpan extends ReplacementSpan {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_CENTER = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER})
    @interface Alignment {}

    @NonNull
    private final MarkwonTheme paintStyler;

    @NonNull
    private final AsyncDrawable drawable;

    private final int alignment;

    private final boolean applyStyle;

    /**
     * Constructor for CenteredImageSpan.
     *
     * @param paintStyler used to apply style to the paint of the replacement text.
     * @param drawable a Drawable to be drawn when it has a result
     * @param alignment vertical alignment of the drawable within the line
     * @param applyStyle a flag to control if the style needs to be applied to the drawn text
     */
    public CenteredImageSpan(@NonNull MarkwonTheme paintStyler,
                             @NonNull AsyncDrawable drawable,
                             @Alignment int alignment,
                             boolean applyStyle) {
        this.paintStyler = paintStyler;
        this.drawable = drawable;
        this.alignment = alignment;
        this.applyStyle = applyStyle;
    }


    /**
     * Compute the baseline of the place to draw the text
     *
     * @param top the topline of the current line
     * @param bottom the bottom line of the current line
     * @param paint a Paint to be used to display the text
     * @return the computed baseline will be returned.
     */
    private static float computeBaseline(int top, int bottom, @NonNull Paint paint) {
        int lineMiddle = top + (bottom - top) / 2;
        float textHalfHeight = (paint.descent() + paint.ascent()) / 2 + 0.5f;
        return (int) (lineMiddle - textHalfHeight);
    }

    /**
     * Draw the drawable on the screen, or the replacement text if the drawable has no result.
     *
     * @param canvas the canvas to draw on.
     * @param text the text where the drawable is attached.
     * @param start the index of the first character of the replacement text.
     * @param end the index of the character just after the replacement text.
     * @param x the left edge of where the drawable will be drawn on the display
     * @param top the top edge of the current line.
     * @param y the baseline of the current line. This parameter is not used.
     * @param bottom the bottom edge of the current line.
     * @param paint a Paint object used to describe this drawable.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     @IntRange(from = 0) int start, @IntRange(from = 0) int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        int textWidth = SpanUtils.width(canvas, text);
        drawable.initWithKnownDimensions(textWidth, paint.getTextSize());

        AsyncDrawable b = drawable;
        if (b.hasResult()) {
            int shiftHeight = bottom - b.getBounds().bottom;
            int saveCount = canvas.save();
            try {
                if (ALIGN_CENTER == alignment) {
                    shiftHeight -= ((bottom - top) - b.getBounds().height()) / 2;
                } else if (ALIGN_BASELINE == alignment) {
                    Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                    shiftHeight -= fmi.descent;
                }
                canvas.translate(x, shiftHeight);
                b.draw(canvas);
            } finally {
                canvas.restoreToCount(saveCount);
            }
        } else {
            float baseLine = computeBaseline(top, bottom, paint);
            if (applyStyle) {
                paintStyler.applyLinkStyle(paint);
            }
            canvas.drawText(text, start, end, x, baseLine, paint);
        }
    }

    /**
     * Return the width of the span so that the correct amount of space can be
     * assigned to the span.
     *
     * @param paint a Paint object used to measure the replacement text
     * @param text a character sequence of the text for this span
     * @param start the index of the first character of the replacement text.
     * @param end the index of the character just after the replacement text.
     * @param fm font metrics to update with the drawable's height, may be null.
     * @return the drawable's right bound, or the measured width of the replacement text.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
                       @IntRange(from = 0) int start, @IntRange(from = 0) int end,
                       @Nullable Paint.FontMetricsInt fm) {
        int width;
        if (drawable.hasResult()) {
            Rect rect = drawable.getBounds();

            if (fm != null) {
                fm.ascent = -rect.bottom;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
            width = rect.right;
        } else {
            if (applyStyle) {
                paintStyler.applyLinkStyle(paint);
            }
            width = (int) (paint.measureText(text, start, end) + 0.5f);
        }
        return width;
    }

    @NonNull
    public AsyncDrawable getDrawable() {
        return drawable;
    }
}
