/*
 * Marks a strong tag's text with a StrongSpan. The span starts at tagStartIndex and ends at
 * tagBodyLength, which is used as the end offset, and it is exclusive at both ends.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public class StrongTagHandler extends HtmlTagHandler {

    @Override
    public void handleTagNode(TagNode tagNode, SpannableStringBuilder spannableStringBuilder, int tagStartIndex, int tagBodyLength) {
        spannableStringBuilder.setSpan(new StrongSpan(), tagStartIndex, tagBodyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
