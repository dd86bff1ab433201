package unnamed;

import android.content.Context;
import android.text.Html;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for text messages: the text itself, with HTML links reduced to their plain text.
 */
public class TextTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "text_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String text = message.getBody_text();
        if (text == null) {
            return new String[]{"", ""};
        }
        if (StringUtils2.hasLinkOrUrl(text)) {
            text = Html.fromHtml(text).toString();
        }
        return new String[]{"", text};
    }
}
