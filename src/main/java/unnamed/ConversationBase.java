package unnamed;

/**
 * Holds a conversation's avatar URL, structure description and title; setters store whatever they
 * receive, null included, without checks. It is the search result card (CardInfo) of the
 * conversation picker's search.
 */
public abstract class ConversationBase extends CardInfo {

    protected String avatarUrl;
    protected String structureDesc;
    protected String title;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getStructureDesc() {
        return structureDesc;
    }

    public String getTitle() {
        return title;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setStructureDesc(String structureDesc) {
        this.structureDesc = structureDesc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
