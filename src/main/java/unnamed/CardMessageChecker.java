package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * One kind of message the conversation list can describe in a line of text.
 */
public interface CardMessageChecker {

    boolean canHandle(ConversationMessage message);

    String getDisplayText(ConversationMessage message);
}
