/*
 * Static checks for whether a span object starts or ends at a given index in text; text that is
 * not Spanned always yields false.
 */
package unnamed;

import android.text.Spanned;

public abstract class SpanUtils2 {
    private SpanUtils2() {
    }

    public static boolean hasSpanEndAt(int i, CharSequence charSequence, Object obj) {
        // A span not attached to the text reports -1, so passing -1 returns true for it.
        if (!(charSequence instanceof Spanned) || ((Spanned) charSequence).getSpanEnd(obj) != i) {
            return false;
        }
        return true;
    }

    public static boolean hasSpanStartAt(int i, CharSequence charSequence, Object obj) {
        if (!(charSequence instanceof Spanned) || ((Spanned) charSequence).getSpanStart(obj) != i) {
            return false;
        }
        return true;
    }
}
