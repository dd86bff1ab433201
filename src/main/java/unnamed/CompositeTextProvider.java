/*
 * Gives composite messages an empty first display text and the message's brief as the second.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for composite messages: the brief the message carries.
 */
public class CompositeTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "composite_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        // The brief is passed on as it is, even when null or empty.
        return new String[]{"", message.getBrief()};
    }
}
