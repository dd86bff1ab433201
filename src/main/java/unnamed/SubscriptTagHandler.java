/*
 * Marks the text of a handled HTML tag, from startIdx to endIdx in the output, as subscript.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.style.SubscriptSpan;

import org.htmlcleaner.TagNode;

public class SubscriptTagHandler extends HtmlTagHandler {
    public SubscriptTagHandler() {
    }

    @Override
    public void handleTagNode(TagNode tag, SpannableStringBuilder output, int startIdx, int endIdx) {
        output.setSpan(new SubscriptSpan(), startIdx, endIdx, 33);
    }
}
