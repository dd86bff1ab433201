/*
 * Holds the list-row data for one conversation: the wrapped Conversation plus its type,
 * visibility, title, subtitle, unread count and mention count, each read and written through a
 * plain getter and setter with no checks.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.Conversation;

public class ConversationItem extends ConversationBase {

    protected int type;
    protected boolean visible;
    protected String title;
    protected String subtitle;
    /**
     * Counts are stored as given; negative values are not rejected.
     */
    protected int mentionCount;
    protected int unreadCount;

    /**
     * Reference kept as passed; null is accepted.
     */
    protected Conversation conversation;

    public Conversation getConversation() {
        return conversation;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getMentionCount() {
        return mentionCount;
    }

    public void setMentionCount(int mentionCount) {
        this.mentionCount = mentionCount;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The 2-suffixed accessors are the only ones for the title field.
     */
    public String getTitle2() {
        return title;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
