/*
 * Alignment span that forces the text it covers to the layout's normal (start) alignment.
 */
package unnamed;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class NormalAlignmentSpan implements AlignmentSpan {

    /**
     * Always returns ALIGN_NORMAL.
     */
    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_NORMAL;
    }
}
