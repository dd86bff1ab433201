/*
 * Text span that aligns its paragraph opposite to the layout's normal direction, for example to
 * the right in left-to-right text.
 */
package unnamed;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class OppositeAlignmentSpan implements AlignmentSpan {

        @Override
        public Layout.Alignment getAlignment() {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }


}
