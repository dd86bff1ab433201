/*
 * Matches share_link messages and gives the share link's title as search text. When the message
 * has no share link object, the message's own title is used instead.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Search text of a shared link: its title.
 */
public class ConversationMessageHandlerTwo implements CardMessageChecker {

    @Override
    public boolean canHandle(ConversationMessage message) {
        return "share_link".equals(message.getMessage_type());
    }

    @Override
    public String getDisplayText(ConversationMessage message) {
        return message.getShareLink() != null ? message.getShareLink().getTitle() : message.getTitle();
    }
}
