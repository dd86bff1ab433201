package unnamed;

/**
 * Base of a search result card: the avatar URL, structure description and title every result row
 * shows. Setters store whatever they receive, null included.
 */
public abstract class CardInfo {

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
