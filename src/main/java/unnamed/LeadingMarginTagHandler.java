package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import org.htmlcleaner.TagNode;

/**
 * HTML tag handler that draws a leading side margin.
 */
public class LeadingMarginTagHandler extends HtmlTagHandler {
    /**
     * The margin width in pixels. It is static, so it is shared by every instance.
     */
    private static int indent = 30;

    /**
     * {@inheritDoc}
     * <p/>
     * Sets a leading margin over the tag's range and appends two new lines.
     */
    @Override
    public void handleTagNode(final TagNode tag, final SpannableStringBuilder spannableStringBuilder, final int start,
                          final int end) {
        // The span is set before the newlines are appended. Being exclusive at the end, it does
        // not grow to cover them.
        spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(indent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        appendNewLine(spannableStringBuilder);
        appendNewLine(spannableStringBuilder);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This only acts if something has been append to the <code>spannableStringBuilder</code>
     */
    @Override
    public void beforeChildren(final TagNode tag, final SpannableStringBuilder spannableStringBuilder) {

        // Make sure something has been opened and it's not just an empty block.
        if (spannableStringBuilder.length() > 0) {
            // Add a new line only if the last char is not already a new line.
            if (spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) != '\n') {
                // Appending only when the text ends without '\n' avoids stacking blank lines after
                // blocks that already ended one.
                appendNewLine(spannableStringBuilder);
            }
        }
    }

}
