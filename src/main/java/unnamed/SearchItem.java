/*
 * Represents one search-list row whose itemType picks its layout. A header uses title and
 * expanded, and the other rows carry one of three payload objects. Nothing stops more than one
 * payload from being set.
 */
package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the conversation-picker search list: a section header (with its title and whether
 * the section shows all its rows), a contact, a conversation or a service account.
 */
public class SearchItem implements MultiItemEntity {

    /**
     * This value is returned to the multi-type adapter through MultiItemEntity to choose the row
     * layout.
     */
    private int itemType;
    /**
     * Only meaningful on header rows.
     */
    private boolean expanded;
    private String title;
    private ContactHolder contactHolder;
    private ConversationItem conversationItem;
    private ConversationItem2 conversationItem2;

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the same field as getTitle.
     */
    public String getTitleText() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the same field as setTitle.
     */
    public void setLabel(String title) {
        this.title = title;
    }

    public ContactHolder getContactHolder() {
        return contactHolder;
    }

    public void setContactHolder(ContactHolder contactHolder) {
        this.contactHolder = contactHolder;
    }

    public ConversationItem getConversationItem() {
        return conversationItem;
    }

    public void setConversationItem(ConversationItem conversationItem) {
        this.conversationItem = conversationItem;
    }

    public ConversationItem2 getConversationItem2() {
        return conversationItem2;
    }

    /**
     * Returns the same field as getConversationItem2.
     */
    public ConversationItem2 getOcuItem() {
        return conversationItem2;
    }

    public void setConversationItem2(ConversationItem2 conversationItem2) {
        this.conversationItem2 = conversationItem2;
    }
}
