/*
 * Has the server deliver two plugin messages from 1003, a cloud document card and an official
 * account card, then opens the chat list and conversation 501. It finds each card's row by the
 * text it shows and checks its labels. It taps the account card and builds the details screen from
 * the intent that tap recorded. It then drains the intents recorded so far, taps the document
 * card, and checks that the preview URL opened in the web screen carries the file number the
 * server keeps for doc-7. `plugin` builds the body shared by both messages.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;

import localserver.ChatApis;
import localserver.CloudDocApis;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ChatDatabase;

/**
 * A cloud document's card and an official account's card received in a chat show. The account's
 * card opens its details; the document's card asks the document server (the configured one: no
 * document host is set) for the document's preview address, which opens in the web container.
 */
public class ChatDocAndOcuCardJobTest extends SignedIn {

    @Test
    public void receivedCardsShowAndTheDocumentsPreviewOpens() throws Exception {
        // The card's data links it to "doc-7", which the server's document list later maps to the
        // file number the preview URL must carry.
        ChatApis.sendAs(server, 1003, 501, "plugin_message", plugin("cloud_doc", new JSONObject()
                .fluentPut("file_name", "Q3 plan.docx").fluentPut("creator_name", "Wang Fang").fluentPut("fileId", "doc-7")));
        ChatApis.sendAs(server, 1003, 501, "plugin_message", plugin("ocu_card", new JSONObject()
                .fluentPut("id", "5001").fluentPut("name", "IT Helpdesk").fluentPut("avatar_url", "")));
        // The chat list is set up first, and the lookup then waits until conversation 501 is
        // stored for 1002.
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withWang = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withWang)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        View ocu = waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "IT Helpdesk"));
        // The account card's type label must read the service-contact string.
        assertEquals(app.getString(R.string.mx_service_contact), ((TextView) ocu.findViewById(R.id.type)).getText().toString());
        View doc = waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Q3 plan.docx"));
        // The creator line is the creator string formatted with the creator's name.
        assertEquals(app.getString(R.string.mx_conversation_cloud_file_creator, "Wang Fang"),
                ((TextView) doc.findViewById(R.id.mx_cloud_doc_creator)).getText().toString());

        // The tap on the name goes up to the card, which takes it.
        com.welbefen.kit.ui.chat.DealLaterJobTest.click(ocu.findViewById(R.id.name), "IT Helpdesk");
        // No wait here: the tap is expected to record the details intent at once.
        Intent details = shadowOf(chat).getNextStartedActivity();
        // The card's id, given as the string "5001", arrives in the intent as the int 5001.
        assertEquals(5001, details.getIntExtra("person_id", 0));
        // The account's details under their title bar; it is followed, so its card's share button shows there.
        Activity account = Robolectric.buildActivity(ContactDetailPublicActivity.class, details).setup().visible().get();
        // The title fills in after the screen opens, so the check waits for it.
        waitFor(() -> "IT Helpdesk".contentEquals(((TextView) account.findViewById(R.id.title_name)).getText()));
        BrowseContactsJobTest.onTop(account.findViewById(R.id.title_left_button));
        BrowseContactsJobTest.onTop(account.findViewById(R.id.title_right_recommend));
        // Empties the app's queue of recorded starts, so the poll after the tap sees only the
        // preview.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened before
        }
        ((View) doc.findViewById(R.id.mx_cloud_doc_name).getParent()).performClick();
        Intent preview = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MXWebActivity.class.getName(), preview.getComponent().getClassName());
        // Looks up doc-7 in the server's documents and reads its "file" number; get() throws if
        // the server holds no such document.
        long file = CloudDocApis.docs(server).stream().filter(d -> "doc-7".equals(d.getString("id"))).findFirst().get().getLongValue("file");
        assertTrue(preview.getStringExtra("MXKIT_WEB_LAUNCH_URL"), preview.getStringExtra("MXKIT_WEB_LAUNCH_URL")
                .startsWith("https:" + server.url().substring(5) + "/api/v2/onlinedocview/index?fd=" + file + "&"));
    }

    /**
     * The data object is put in as a JSON string, not a nested object, so the body holds a string
     * of JSON under "data".
     */
    private static String plugin(String key, JSONObject data) {
        return new JSONObject().fluentPut("key", key).fluentPut("data", data.toJSONString()).toJSONString();
    }
}
