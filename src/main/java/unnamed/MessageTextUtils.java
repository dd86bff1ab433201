package unnamed;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Text helpers for message views that render HTML (SpannableTextView.setText): plain message text
 * is escaped so it shows as written.
 */
public final class MessageTextUtils {

    private MessageTextUtils() {
    }

    public static String escapeHtml(String text) {
        return StringEscapeUtils.escapeHtml3(text);
    }
}
