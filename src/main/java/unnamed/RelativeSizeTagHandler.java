/*
 * Applies a RelativeSizeSpan with a fixed proportion to the text range of each handled HTML tag.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import org.htmlcleaner.TagNode;

public class RelativeSizeTagHandler extends HtmlTagHandler {

    private float proportion;

    public RelativeSizeTagHandler(float proportion) {
        this.proportion = proportion;
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder ssb, int mStart, int mEnd) {
        // With a proportion of 1.5, the range renders at 150% size. Text inserted at either edge
        // does not take the span.
        ssb.setSpan(new RelativeSizeSpan(proportion), mStart, mEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
