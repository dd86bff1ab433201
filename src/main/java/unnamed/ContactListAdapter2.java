package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.List;

/**
 * Contact search results: the contact list in the plain query mode (no choice, as the name query
 * screen uses it), the keyword highlighted.
 */
public class ContactListAdapter2 extends ContactListAdapter3 {

    public ContactListAdapter2(Context context, List<IContact> contacts, String keyword) {
        super(contacts, context, 100, 200, false, 0, null, null);
        setKeyword(keyword);
    }
}
