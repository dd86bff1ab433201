/*
 * Its constructor takes a context and contact parameters but stores neither.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.contact.ContactsParams;

public class ContactsRequest {

    public ContactsRequest(Context context, ContactsParams params) {
    }
}
