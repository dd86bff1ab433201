/*
 * Sends a colleague's card from the chat with 1001 through the "+" panel and the contacts picker,
 * then checks the message the server holds. It then logs out, waits for the logout to finish, logs
 * in as the other account, opens the same chat from the chat list and taps the card. The picked
 * person's id, 1003, is followed from the result intent through the message data to the details
 * intent.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
/** A colleague's card sent from the chat's "+" panel; the receiver opens the colleague's details from it. */
public class ChatContactCardJobTest extends SignedIn {

    @Test
    public void colleaguesCardIsSentAndOpensTheirDetails() throws Exception {
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_contact_card));
        // The picker's intent is kept as the key for the result fed back below.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MXContactsActivity.class.getName(), picker.getComponent().getClassName());

        // What the contacts screen hands back for Wang Fang picked.
        WBPersonPO picked = new WBPersonPO();
        picked.setId(1003);
        picked.setName("Wang Fang");
        picked.setCellvoice1("13800000003");
        ContactsResult result = new ContactsResult();
        result.setPersonResult(Collections.singletonList(picked));
        // "result_for_choice" carries the ContactsResult, and "callbackIndex" marks it as the card
        // choice the chat acts on.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result_for_choice", result).putExtra("callbackIndex", "contact_card"));

        // The lambda reads only the server's newest message and returns it once its body names
        // Wang Fang; before that it returns null.
        JSONObject card = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return last.getString("body").contains("Wang Fang") ? last : null;
        });
        assertEquals("plugin_message", card.getString("message_type"));
        // The body is JSON with a "key" and a "data" string, so personID is checked as text within
        // that string.
        JSONObject body = JSON.parseObject(card.getString("body"));
        assertEquals("contact_card", body.getString("key"));
        assertTrue(body.getString("data").contains("\"personID\":1003"));

        // The colleague signs in on this device and taps the card: Wang Fang's details open.
        AtomicBoolean out = new AtomicBoolean();
        // The logout finishes through a callback, so its flag is awaited before logIn; logging in
        // earlier would overlap the old session.
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        // logIn reports "signed in" on success; any other text fails the assertion and shows the
        // reason.
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
        ConversationActivity other = ChatImageJobTest.openFromChats("Li Na");
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(other.findViewById(R.id.listview), "Wang Fang"));
        // The tap on the name goes up to the card, which takes it.
        com.welbefen.kit.ui.chat.DealLaterJobTest.click(row.findViewById(R.id.name), "Wang Fang");
        Intent details = waitFor(() -> shadowOf(other).getNextStartedActivity());
        // The details intent carries the card's person as "person_id", which must be 1003, the id
        // picked above.
        assertEquals(1003, details.getIntExtra("person_id", 0));
    }
}
