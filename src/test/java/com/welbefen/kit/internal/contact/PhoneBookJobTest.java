/*
 * Registers a fixed ContentProvider under the contacts authority so the phone-book screen reads
 * two known people. It then opens an existing chat from the chat list and starts the contact-card
 * plugin directly. The plugin goes through a blank relay activity, which starts the phone book for
 * a result. Each screen is built from the intent recorded on the previous one's shadow, and the
 * book's result is handed back to the relay by hand. Finally the test checks that the newest
 * server message is a contact card carrying the ticked person's number, and that the chat shows
 * it.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.MainTabsJobTest;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The phone book, as the chat's contact-card plugin opens it: a contact ticked there is sent into the chat as a card. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBookJobTest extends SignedIn {

    /** The device's address book: two people, one number each. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows, whatever its uri, selection or order. Values
            // fill the requested projection by position as id, name and number. addRow throws if
            // the projection has a different number of columns.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"7", "Zhao Min", "13900001111"});
            rows.addRow(new Object[] {"8", "Qian Lei", "13900002222"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes are not supported: they return null or 0.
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
    public void aTickedContactIsSentAsACard() throws Exception {
        // Registered before the chat opens, so every contacts lookup in the test, including the
        // phone book's, reaches this provider.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView rows = chats.findViewById(R.id.lv_mx_tab_chat);
        // Only rows attached to the ListView are scanned, and the child index is then used as the
        // adapter position. That holds while the list sits at its top.
        int row = waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (MainTabsJobTest.shows(rows.getChildAt(i), "Wang Fang")) {
                    return i;
                }
            }
            return null;
        });
        rows.performItemClick(rows.getChildAt(row), row, rows.getAdapter().getItemId(row));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chats).getNextStartedActivity())
                .setup().visible().get();

        // The chat's contact-card plugin, started as the chat starts its plugins (its "+" card entry
        // opens the colleague picker instead, so no screen of the chat reaches the phone book).
        MXUIEngine.getInstance().getChatManager().getChatPlugin("contact_card")
                .createPluginMessage(chat, chat.new PluginMessageSender());
        Activity relay = Robolectric.buildActivity(App2AppBlankActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The relay started the phone book for a result. The recorded request keeps the intent
        // needed to reply to it.
        ShadowActivity.IntentForResult open = shadowOf(relay).getNextStartedActivityForResult();
        LocalContactListActivity book = Robolectric.buildActivity(LocalContactListActivity.class, open.intent).setup().visible().get();
        ListView list = book.findViewById(R.id.contact_list);
        // Two or more items means both provider rows have loaded.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // The row order is not assumed. Item 0 is checked for the expected name, giving index 0,
        // or else 1.
        int zhao = ((LocalContact) list.getAdapter().getItem(0)).getName().equals("Zhao Min") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(zhao, null, list), zhao, zhao);
        // The title's right button confirms the ticked contact and sets the book's result code and
        // intent.
        book.findViewById(R.id.title_right_button).performClick();
        // Robolectric does not deliver results between built activities. The book's result is
        // passed to the relay by hand, with the same request intent so it matches the pending
        // request.
        shadowOf(relay).receiveResult(open.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());

        // The server gets the card, and the chat shows it.
        JSONObject card = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            // Only the newest server message is checked, and polling continues until it mentions
            // the picked name.
            JSONObject last = messages.get(messages.size() - 1);
            return last.getString("body").contains("Zhao Min") ? last : null;
        });
        // The body is JSON whose data field is itself a JSON string, so it is parsed twice. key
        // names the plugin, and data holds the card's fields.
        JSONObject body = JSON.parseObject(card.getString("body"));
        assertEquals("contact_card", body.getString("key"));
        JSONObject data = JSON.parseObject(body.getString("data"));
        // The number must be the first provider row's, which shows the card came from the ticked
        // contact.
        assertEquals("13900001111", data.getString("mobile"));
        waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Zhao Min"));
    }
}
