/*
 * Exercises friend requests end to end against a local test server with push. signIn turns on the
 * friends system, points the client at the push broker and seeds a pending request from account
 * 10001 to 10002 before logging in as 10002. That way the request already exists when the chat
 * list loads. The test first sends a request to user 1003 through the verification screen and
 * checks the stored server record. It then opens the requester's chat, approves the notification
 * card, and waits for the server state, the local contact table and the card's result label to
 * change. The three helpers return null until a match appears, which is what the waitFor polls
 * rely on.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;

import java.util.List;

import localserver.ContactApis;
import localserver.PushBroker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChatDatabase;

/** Friend requests, with the organisation's friends system on: Li Na asks a stranger from his profile, sees the request a colleague sent her in their chat and approves it, and he becomes her contact. */
public class FriendRequestJobTest extends SignedInWithPush {

    /**
     * Replaces the base sign-in so that the friends system, the push URL and the seeded request
     * are all in place before the client logs in.
     */
    @Override
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApp();
        ContactApis.friendsSystem(server, true);
        broker = PushBroker.start(server);
        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(app, broker.url());
        ContactApis.requestFriend(server, "10001", "10002", "Zhang Wei from Engineering");
        // logIn reports a status string; anything other than "signed in" fails setup before the
        // test body runs.
        assertEquals("signed in", logIn(app, "10002", "Passw0rd!1002"));
    }

    @Test
    public void askSeeAndApprove() throws Exception {
        // Asking Wang Fang, a stranger, from her profile: "send message" asks her first.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WBSysUtils.viewPersonInfo(from, 1003);
        Activity profile = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ViewGroup actions = profile.findViewById(R.id.send_layout);
        // The action is found by its label rather than an id, searching nested groups. It is
        // polled because the actions appear only after the profile loads.
        waitFor(() -> labelled(actions, profile.getString(R.string.mx_send_sms))).performClick();
        Activity ask = Robolectric.buildActivity(ContactVerificationActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        EditText note = ask.findViewById(R.id.mx_add_new_friend_verification_edit);
        // The note starts with a default greeting. It is overwritten with text ending in a space,
        // and the server record below holds it without that space, so the note is trimmed before
        // it is sent.
        assertEquals("I am Li Na", note.getText().toString());
        note.setText("Li Na from Sales ");
        ask.findViewById(R.id.title_right_cancel_button).performClick();
        waitFor(ask::isFinishing);
        // Index 1 is the new request, because the one seeded in signIn sits at index 0. The four
        // fields are compared as a single list so a failure shows them all at once.
        JSONObject asked = ContactApis.friendRequests(server).get(1);
        assertEquals(List.of(1002, 1003, "Li Na from Sales", "pending"),
                List.of(asked.get("from"), asked.get("to"), asked.get("confirm_info"), asked.get("state")));

        // Zhang Wei's request, in the chat with him.
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        // rowOf returns a boxed index or null, which lets waitFor poll until the requester's chat
        // row exists.
        int row = waitFor(() -> rowOf(list, "Zhang Wei"));
        // The row view comes from the adapter rather than the list's children, so the click works
        // whether or not that row has been laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chats).getNextStartedActivity()).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        View card = waitFor(() -> card(messages));
        assertEquals("Zhang Wei from Engineering", ((TextView) card.findViewById(R.id.notification_message)).getText().toString());
        // Waiting for the push connection first means the server's signal, sent on approval,
        // arrives over a live connection. Checking that the contact is absent before the click
        // proves the later wait sees it being added.
        waitForPush();
        assertFalse(ChatDatabase.getInstance(app).hasPersonalContact(1002, 1001));
        card.findViewById(R.id.notification_action_layout).performClick();

        // Index 0 is the request seeded in signIn, the one this card approves.
        waitFor(() -> "approved".equals(ContactApis.friendRequests(server).get(0).getString("state")));
        // The server's add_friend_signal makes him her contact; the card says it was approved.
        waitFor(() -> ChatDatabase.getInstance(app).hasPersonalContact(1002, 1001));
        String agreed = chat.getString(R.string.mx_conversation_notification_has_agree);
        // Each poll asks the adapter for a fresh card view, so the label is read from the updated
        // message rather than from the view captured before the click.
        waitFor(() -> agreed.contentEquals(((TextView) card(messages).findViewById(R.id.notification_action_result)).getText()));
        assertTrue(card(messages).findViewById(R.id.notification_action_btn).getVisibility() != View.VISIBLE);
    }

    /**
     * Searches depth-first in child order for a TextView whose text equals the label exactly,
     * descending into nested groups; returns null when nothing matches.
     */
    private static View labelled(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && labelled((ViewGroup) child, text) != null) {
                return labelled((ViewGroup) child, text);
            }
        }
        return null;
    }

    private static Integer rowOf(ListView list, String name) {
        // The adapter null check lets this be polled before the list is bound. Names match as
        // substrings, so a label that merely contains the name counts.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.conversation_name);
            if (label != null && label.getText().toString().contains(name)) {
                return i;
            }
        }
        return null;
    }

    /** The notification card of the chat, once shown. */
    private static View card(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row counts as the card when it holds the action layout. The first such row wins,
            // and rows are inflated fresh on every call.
            if (row.findViewById(R.id.notification_action_layout) != null) {
                return row;
            }
        }
        return null;
    }
}
