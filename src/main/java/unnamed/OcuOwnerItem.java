package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

/**
 * An official account found by search: the account owner behind a search result row.
 */
public class OcuOwnerItem extends CardInfo {

    private ConversationOCUOwner owner;

    public ConversationOCUOwner getOwner() {
        return owner;
    }

    public void setOwner(ConversationOCUOwner owner) {
        this.owner = owner;
    }
}
