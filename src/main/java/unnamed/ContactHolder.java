/*
 * Extends ConversationBase with a contact and its list position, both plain mutable fields;
 * position starts at 0 and contact at null until set.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.contact.IContact;

public class ContactHolder extends ConversationBase {
    protected int position;

    protected IContact contact;

    public ContactHolder() {
        super();
    }

    public IContact getContact() {
        return contact;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContact(IContact contact) {
        this.contact = contact;
    }

    public int getPosition() {
        return position;
    }

}
