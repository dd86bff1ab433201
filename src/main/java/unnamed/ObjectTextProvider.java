/*
 * Summarises system_message messages as an empty first text and the body text, with a null body
 * becoming an empty string.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for system messages: the text the message carries.
 */
public class ObjectTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "system_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String text = message.getBody_text();
        return new String[]{"", text == null ? "" : text};
    }
}
