/*
 * Queries the phone-number rows of the contacts provider through one shared instance that holds no
 * state. contactExists narrows the rows by exact display name in the query, then compares each
 * returned number with the given one. getLocalContacts copies every row into a LocalContact. Both
 * read columns by index in PHONE_PROJECTION's order and close the cursor in finally.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.LocalContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book: whether a contact already exists, and the list of its contacts
 * with their numbers.
 */
public class ContactChecker {
    private static final ContactChecker INSTANCE = new ContactChecker();

    /**
     * Column order is fixed (index 0 contact id, 1 display name, 2 number), and the getString
     * calls below rely on these positions.
     */
    private static final String[] PHONE_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    public static ContactChecker getInstance() {
        return INSTANCE;
    }

    /** True when the address book holds a contact of this name with this number. */
    public boolean contactExists(Context context, String name, String phone) {
        // An empty name or phone returns false without touching the provider.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_PROJECTION, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?",
                new String[]{name}, null);
        // A null cursor from the resolver counts as no match.
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                // PhoneNumberUtils.compare matches numbers loosely rather than as exact text, so
                // formatting such as spaces or dashes doesn't block a match; the first matching
                // row ends the search.
                if (PhoneNumberUtils.compare(phone, cursor.getString(2))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /** One entry per phone number in the address book. */
    public List<LocalContact> getLocalContacts(Context context) {
        // A contact with several numbers gives several entries with the same id; a null cursor
        // gives an empty list, never null.
        List<LocalContact> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_PROJECTION, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                LocalContact contact = new LocalContact();
                contact.setId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setPhone(cursor.getString(2));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
