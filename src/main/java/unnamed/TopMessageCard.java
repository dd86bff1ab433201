package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * One card of the pinned strip above a chat: a pinned message with its pin id. Announcement
 * cards say so through isAnnounce.
 */
public class TopMessageCard {

    private final ConversationMessage message;
    private final int id;
    private boolean announce;

    public TopMessageCard(ConversationMessage message, int id) {
        this.message = message;
        this.id = id;
    }

    public ConversationMessage getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public boolean isAnnounce() {
        return announce;
    }
}
