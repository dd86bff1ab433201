/*
 * Drives a signed-in client through reading one message and replying to it. The messages tab loads
 * its conversation list, a row is tapped, and the chat activity is built from the intent that tap
 * started, because Robolectric only records started activities and does not launch them. The test
 * then checks the shown message, the read position held on the server and the conversation stored
 * in the local database. Finally it sends two replies, and each must reach the server before its
 * row must show in the chat. `rowOf` is also used from another test class to find a conversation
 * row by name.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.ChatDatabase;

/** A conversation holding a received message, opened from the messages tab: the message shows, and two replies reach the server in it and show. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadAndReplyJobTest extends SignedIn {

    @Test
    public void receivedMessageShowsAndRepliesReachTheServer() throws Exception {
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        // Waiting for the welcome text first means the list has loaded before `rowOf` scans it.
        waitFor(() -> ConversationListJobTest.rowShowing(list, "Welcome to the sales team"));
        // `rowOf` has no upper bound, so the name must already be listed here.
        int row = rowOf(list, "Wang Fang");
        // A freshly built row view, its position and its adapter id are the arguments a real tap
        // passes to the item click listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // The captured intent carries the list's extras, so the chat built from it opens the
        // tapped conversation.
        Intent opened = shadowOf(chats).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, opened).setup().visible().get();
        // A one-to-one chat is titled with the colleague's name.
        assertEquals("Wang Fang", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
        ListView messages = chat.findViewById(R.id.listview);
        View received = waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team"));
        TextView time = received.findViewById(R.id.message_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertFalse(time.getText().toString().isEmpty());
        // Opening it told the server that the user read it up to that message.
        long welcome = ChatApis.messages(server).stream().filter(m -> "Welcome to the sales team".equals(m.getString("body"))).findFirst().get().getLongValue("id");
        JSONObject held501 = ChatApis.conversations(server).stream().filter(c -> c.getLongValue("id") == 501).findFirst().get();
        // `waitFor` keeps polling while the lambda gives null, that is while `lastRead` for user
        // 1002 in conversation 501 is still 0. It then returns the first recorded position, which
        // must equal the welcome message's id.
        assertEquals(welcome, (long) waitFor(() -> ChatApis.lastRead(held501, 1002) > 0 ? ChatApis.lastRead(held501, 1002) : null));
        // A contact's "send message" (behind the licence check) opens the conversation the two already have.
        Conversation existing = ChatDatabase.getInstance(app).queryConversationByGraph(1003, 1002, null, false);
        assertEquals(501, existing.getConversation_id());

        // Each round waits until the server holds the current reply before the next reply is
        // typed, so the two replies reach it in order.
        for (String reply : new String[] {"Thank you", "Glad to be here"}) {
            ((EditText) chat.findViewById(R.id.message_content_et)).setText(reply);
            chat.findViewById(R.id.message_send_btn).performClick();
            JSONObject held = waitFor(() -> {
                List<JSONObject> all = ChatApis.messages(server);
                // Only the newest message on the server is compared, so an older message with the
                // same body cannot satisfy the wait.
                JSONObject last = all.get(all.size() - 1);
                return reply.equals(last.getString("body")) ? last : null;
            });
            assertEquals(501, held.getLongValue("conversation_id"));
            // 1002 is the signed-in user, so the reply must be recorded as sent by the user.
            assertEquals(1002, held.getIntValue("sender_id"));
            assertNotNull(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, reply)));
        }
    }

    /** The position of the conversation list's row with this name. */
    static int rowOf(ListView list, String name) {
        int row = 0;
        // Each row view is rebuilt from the adapter, and `contains` is used, so the first row
        // whose name includes the text wins.
        while (!((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.conversation_name)).getText().toString().contains(name)) {
            row++;
        }
        return row;
    }
}
