/*
 * HTML tag handler that, for each matching tag, appends a fixed number of newlines through
 * appendNewLine, ignoring the tag's content and range.
 */
package unnamed;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public class RepeatNewlineTagHandler extends HtmlTagHandler {
    int count = 0;

    public RepeatNewlineTagHandler(int count) {
        this.count = count;
    }

    @Override
    public void handleTagNode(TagNode o, SpannableStringBuilder output, int start, int end) {
        // A count of zero or less appends nothing.
        for (int i = 0; i < this.count; i++) {
            appendNewLine(output);
        }
    }
}
