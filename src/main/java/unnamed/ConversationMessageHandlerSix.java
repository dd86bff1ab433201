/*
 * Matches composite_message messages and gives the message's own brief as their search text, with
 * no parsing of the body.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Search text of a composite message: its brief.
 */
public class ConversationMessageHandlerSix implements CardMessageChecker {

    @Override
    public boolean canHandle(ConversationMessage message) {
        return "composite_message".equals(message.getMessage_type());
    }

    @Override
    public String getDisplayText(ConversationMessage message) {
        return message.getBrief();
    }
}
