/*
 * Summarises notice_message messages as an empty first text and the message's body text, passed
 * through unchanged even when null.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for notice messages: the notice text itself.
 */
public class NoticeTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "notice_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        return new String[]{"", message.getBody_text()};
    }
}
