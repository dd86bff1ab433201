package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The phone book, as the chat's business-card plugin opens it: a contact ticked there reaches the caller with name and number. */
public class PhoneBookJobTest extends SignedIn {

    /** The device's address book: two people, one number each. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"7", "Zhao Min", "13900001111"});
            rows.addRow(new Object[] {"8", "Qian Lei", "13900002222"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tickedContactReachesTheCaller() throws Exception {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<List<AddressContact>> picked = new AtomicReference<>();
        MXAPI.getInstance(chat).selectAddressContacts(chat, "Send a card", new AddressContactsCallback() {
            @Override
            public void onResult(List<AddressContact> contacts) {
                picked.set(contacts);
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MXError error) {
            }
        });
        Activity relay = Robolectric.buildActivity(App2AppBlankActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult open = shadowOf(relay).getNextStartedActivityForResult();
        LocalContactListActivity book = Robolectric.buildActivity(LocalContactListActivity.class, open.intent).setup().visible().get();
        ListView list = book.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        int zhao = ((LocalContact) list.getAdapter().getItem(0)).getName().equals("Zhao Min") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(zhao, null, list), zhao, zhao);
        book.findViewById(R.id.title_right_button).performClick();

        shadowOf(relay).receiveResult(open.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals(1, picked.get().size());
        assertEquals("Zhao Min", picked.get().get(0).getName());
        assertEquals("13900001111", picked.get().get(0).getPhoneNumber());
    }
}
