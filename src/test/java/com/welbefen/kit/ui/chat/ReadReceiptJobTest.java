/*
 * Sends a message into group 502 and waits until the server holds it and its row shows a visible
 * read marker. The chat is then torn down, and user 1001's read is recorded on the server. The
 * chat is reopened from the same intent. Its marker must then show the formatted one-of-two read
 * text, and tapping the marker starts the receipt details screen, which must name the reader.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.List;

import localserver.ChatApis;
import localserver.MessageActionsApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChatDatabase;

/** Read receipts in a group: a message sent there shows how many members read it, and its details name who did. */
public class ReadReceiptJobTest extends SignedIn {

    @Test
    public void sentGroupMessageShowsWhoReadIt() throws Exception {
        // `waitFor` retries until the database returns the group for user 1002, because the intent
        // needs that object as its extra.
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        Intent open = new Intent(app, ConversationActivity.class).putExtra("conversation_object", group);
        // The controller is kept so that this first chat can later be paused, stopped and
        // destroyed.
        ActivityController<ConversationActivity> left = Robolectric.buildActivity(ConversationActivity.class, open).setup().visible();
        ConversationActivity chat = left.get();
        ((EditText) chat.findViewById(R.id.message_content_et)).setText("Agenda is out");
        chat.findViewById(R.id.message_send_btn).performClick();
        // As with replies, only the newest server message is matched, and its id is what `readAs`
        // marks as read.
        JSONObject sent = waitFor(() -> {
            List<JSONObject> all = ChatApis.messages(server);
            JSONObject m = all.get(all.size() - 1);
            return "Agenda is out".equals(m.getString("body")) ? m : null;
        });
        // The chat is left once it shows the message delivered (its read marker), as a user sees it;
        // a member reads it after that.
        waitFor(() -> {
            View row = OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Agenda is out");
            View delivered = row == null ? null : row.findViewById(R.id.mx_message_read_marker);
            return delivered != null && delivered.getVisibility() == View.VISIBLE;
        });
        // The first chat is fully destroyed before the read is recorded, so only the reopened chat
        // can show the read count.
        left.pause().stop().destroy();
        MessageActionsApis.readAs(server, 1001, sent.getLongValue("id"));

        // Opened again, the chat asks who read its messages.
        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class, open).setup().visible().get();
        ListView messages = again.findViewById(R.id.listview);
        // The resource is formatted with 1 reader out of 2, and the marker's text must equal that
        // string exactly.
        String oneOfTwo = String.format(app.getString(R.string.mx_message_details_read_percent), 1, 2);
        TextView marker = waitFor(() -> {
            View row = OneToOneChatJobTest.rowShowing(messages, "Agenda is out");
            TextView t = row == null ? null : row.findViewById(R.id.mx_message_read_marker);
            // The lambda returns null while the row, the marker or the new text is missing, which
            // keeps `waitFor` polling.
            return t != null && oneOfTwo.contentEquals(t.getText()) ? t : null;
        });
        marker.performClick();
        MessageReceiptActivity details = Robolectric.buildActivity(MessageReceiptActivity.class,
                waitFor(shadowOf(again)::getNextStartedActivity)).setup().visible().get();
        // Zhang Wei is user 1001, the member who read the message.
        assertTrue(waitFor(() -> DealLaterJobTest.shows(details.getWindow().getDecorView(), "Zhang Wei")));
    }
}
