/*
 * Handles an li item by first ending the builder with a newline. It then attaches a numbered
 * ListItemSpan under an ol parent, or an unnumbered one under a ul parent.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.htmlcleaner.TagNode;

/**
 * Describe: 列表项 (li)，按父标签 ol / ul 处理
 */

public class OrderedListTagHandler extends HtmlTagHandler {

    @Override
    public void handleTagNode(TagNode tagNode, SpannableStringBuilder ssb, int start, int end) {

        // The length check avoids charAt(-1) on an empty builder. The newline is added only when
        // missing, so text that follows starts on its own line.
        if (ssb.length() > 0) {
            if (ssb.charAt(ssb.length() - 1) != '\n') {
                ssb.append("\n");
            }
        }

        // An li whose parent is neither ol nor ul, or that has no parent, gets the newline but no
        // span.
        if ("ol".equals(getParentTagName(tagNode))) {
            ssb.setSpan(new ListItemSpan(getItemIndex(tagNode)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if ("ul".equals(getParentTagName(tagNode))) {
            ssb.setSpan(new ListItemSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private String getParentTagName(TagNode tagNode) {
        return tagNode.getParent() == null ? null : tagNode.getParent().getName();
    }

    /**
     * This returns the 1-based position of the node among its parent's li children, or -1 when
     * there is no parent or the node is not found. For an ol with children [text, li A, li B], li
     * B gives 2: the text node leaves i at 1, li A raises it to 2, and li B then matches.
     */
    private int getItemIndex(TagNode tagNode) {

        if (tagNode.getParent() == null) {
            return -1;
        }

        int i = 1;
        for (Object child : tagNode.getParent().getChildren()) {
            if (child == tagNode) {
                return i;
            }
            if (child instanceof TagNode && "li".equals(((TagNode) child).getName())) {
                i++;
            }
        }
        return -1;
    }
}
