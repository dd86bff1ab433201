package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welbefen.kit.mail.k9.helper.ContactItem;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;

/**
 * Helper class for getting access to device contacts.
 */
public class ContactsHelper {

    protected static final int typeHome = 1;
    protected static final int typeWork = 2;
    protected static final int typeOther = 3;

    /**
     * Most-contacted addresses come first, then by name. _ID breaks remaining ties so the order is
     * stable.
     */
    protected static final String sortOrder =
            ContactsContract.CommonDataKinds.Email.TIMES_CONTACTED + " DESC, " +
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " +
                    ContactsContract.CommonDataKinds.Email._ID;

    /**
     * Rows are read by column index: 1 is DISPLAY_NAME, 2 is DATA (the address) and 3 is
     * CONTACT_ID. Reordering this array breaks getString(2), getString(1) and getLong(3) below.
     */
    protected static final String[] projection = new String[]{
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
    };

    protected Context context;
    protected ContentResolver resolver;

    /**
     * Boxed so that null means "not yet checked". isContactPickerAvailable stores its first result
     * here.
     */
    protected Boolean contactPickerAvailable;

    protected ContactsHelper(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Facility method to create a new instance of ContactsHelper
     *
     * @param context A calling context
     * @return initialized instance that can be used for application-wide tasks
     */
    public static ContactsHelper create(Context context) {
        return new ContactsHelper(context);
    }

    /**
     * Create an {@link Intent} to pick an email address from the Contacts application.
     *
     * @return {@link Intent} to pick an entry from the contacts list.
     */
    public Intent createPickIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    /**
     * Run filtering query on emails stored at devices
     *
     * @param pattern Search pattern
     * @return Database cursor, or null if filtering failed
     */
    public Cursor queryEmailFilter(CharSequence pattern) {
        // A null pattern becomes an empty filter. Uri.encode keeps the pattern inside a single
        // path segment, even with spaces or slashes.
        final String filter = pattern == null ? "" : pattern.toString();

        Uri filterUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(filter));
        Cursor cursor = resolver.query(filterUri, projection, null, null, sortOrder);
        if (cursor != null) {
            // The count is discarded; the call only makes the cursor count its rows before it is
            // handed back.
            cursor.getCount();
        }

        return cursor;
    }

    /**
     * Read a contact from the picker intent.
     *
     * @param intent The {@link Intent} containing the {@link Uri} that points to a
     *               specific contact.
     * @return The contact for the {@link Uri} in the Intent or {@code null} if the contact
     * has no email address or the lookup failed.
     */
    public ContactItem readContactFromIntent(Intent intent) {
        ArrayList<String> emailAddresses = new ArrayList<String>();
        String displayName = null;

        Cursor cursor = null;
        try {
            /*
             * Get the URI that points to the selected contact.
             */
            Uri contactUri = intent.getData();

            // Query the email addresses stored for the selected contact.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    "contact_id=?",
                    new String[]{contactUri.getLastPathSegment()}, null);
            // Every non-null address is collected. The name comes from the first row and is taken
            // again only while still null.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String email = cursor.getString(2);
                    if (email != null) {
                        emailAddresses.add(email);
                    }
                    if (displayName == null) {
                        displayName = cursor.getString(1);
                    }
                }
            }
            // Also returns null when the query gave no cursor or the contact has no address. A
            // missing intent URI throws above and ends in the catch, also returning null.
            if ((cursor == null) || (emailAddresses.size() == 0)) {
                return null;
            }

            // Without a display name, the first address stands in as the name.
            if (displayName == null)
                displayName = emailAddresses.get(0);

            return new ContactItem(displayName, emailAddresses);
        } catch (Exception e) {
            MXLog.e("MXMail", "Failed to get email data", e);
            return null;
        } finally {
            // Runs on every path, including the early returns and the catch.
            CursorUtils.close(cursor);
        }
    }

    public String getDataColumn(Cursor cursor) {
        return cursor.getString(2);
    }

    /**
     * @param phone Phone to insert
     */
    public void insertPhoneContact(String phone) {
        Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        i.setType("vnd.android.cursor.item/contact");
        i.putExtra(ContactsContract.Intents.Insert.PHONE, android.net.Uri.decode(phone));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void showOrCreateContact(final ContactEntry entry) {
        Uri mailUri = Uri.fromParts("mailto", entry.getEmail(), null);

        Intent contactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contactIntent.setData(mailUri);
        contactIntent.putExtra(ContactsContract.Intents.EXTRA_CREATE_DESCRIPTION, entry.toString());

        String name = entry.getName();
        if (name != null) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }

        context.startActivity(contactIntent);
    }

    /**
     * Marks a contact as contacted. See the android {@link ContactsContract.Contacts} documentation for more details on this.
     *
     * @param clist Contacts to mark
     */
    public void markContactsAsContacted(ContactEntry[] clist) {
        for (ContactEntry c : clist) {
            Cursor cursor = queryEmailLookup(c.getEmail());
            if (cursor != null) {
                // Only the first matching row is used; its CONTACT_ID is read from column 3.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long contactId = cursor.getLong(3);
                    ContactsContract.Contacts.markAsContacted(resolver, contactId);
                }
                cursor.close();
            }
        }
    }

    private Cursor queryEmailLookup(String email) {
        // Look for the email address
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));

        return resolver.query(uri, projection, null, null, sortOrder);
    }

    public String getDisplayName(Cursor cursor) {
        return cursor.getString(1);
    }

    /**
     * Check if the contact picker is available in the system
     */
    public boolean isContactPickerAvailable() {
        // Computed once per instance. Later calls return the cached answer even if installed apps
        // change.
        if (contactPickerAvailable == null) {
            contactPickerAvailable =
                    !context.getPackageManager().queryIntentActivities(createPickIntent(), 0).isEmpty();
        }
        return contactPickerAvailable;
    }


    /**
     * Find display name for the contact that corresponds to {@code email}
     *
     * @param email Email to seek contact for
     * @return Display name, or null
     */
    public String getDisplayNameForEmail(final String email) {
        // A null address returns null without querying.
        if (email == null) {
            return null;
        }

        String foundName = null;
        Cursor cursor = queryEmailLookup(email);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                foundName = getDisplayName(cursor);
            }
            cursor.close();
        }
        return foundName;
    }

    /*
     * Find photo Uri for the contact that corresponds to {@code email}
     * @param email Email to seek photo for
     * @return Uri address of Contact's photo or null
     */
    public Uri getContactPhotoUri(final String email) {
        try {
            Cursor cursor = queryEmailLookup(email);
            if (cursor == null) return null;
            Long contactId;

            try {
                // The lookup cursor is closed before the photo query, whether or not a row was
                // found.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                contactId = cursor.getLong(3);
            } finally {
                cursor.close();
            }

            // This query only confirms that a photo data row exists. The returned URI is built
            // from the contact id, not from this row.
            Cursor pCur = resolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    null,
                    null);

            if (pCur == null) return null;
            if (!pCur.moveToFirst()) {
                pCur.close();
                return null;
            }
            pCur.close();
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

            return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } catch (Exception e) {
            MXLog.e("MXMail", "Couldn't fetch photo for contact with email " + email, e);
        }

        return null;
    }

    /**
     * Check if mail address exists in local contacts
     *
     * @param email Mail address to use
     * @return True if mail address is known
     */
    public boolean hasContactForEmail(String email) {
        boolean found = false;
        Cursor cursor = queryEmailLookup(email);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                found = true;
            }
            cursor.close();
        }
        return found;
    }
}
