package unnamed;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;

import io.noties.markwon.core.spans.TextLayoutSpan;
import io.noties.markwon.core.spans.TextViewSpan;

public abstract class TextWidths {

    /**
     * Measures text width. If the spanned text is attached to a layout or a view,
     * that width is used for the calculation.
     *
     * @param canvas canvas to use if no layout or view is found
     * @param text   text to measure
     * @return width of a text
     */
    public static int measureTextWidth(@NonNull Canvas canvas, @NonNull CharSequence text) {
        final int width;
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;
            final Layout layout = TextLayoutSpan.layoutOf(spanned);
            if (layout != null) {
                width = layout.getWidth();
            } else {
                final View view = TextViewSpan.textViewOf(spanned);
                if (view != null) {
                    width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                } else {
                    width = canvas.getWidth();
                }
            }
        } else {
            width = canvas.getWidth();
        }
        return width;
    }
}
