package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationReplyToActivity;

import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DensityUtils;

/** The long-press menu of a message: quoting a received message sends a reply to it, whose quote opens the reply thread, and revoking one's own message takes it back. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActionsJobTest extends SignedIn {

    @Test
    public void quotedReplyIsSentAndThenRevoked() throws Exception {
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> ConversationListJobTest.rowShowing(list, "Welcome to the sales team"));
        int row = ReadAndReplyJobTest.rowOf(list, "Wang Fang");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chats).getNextStartedActivity())
                .setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);

        // Quote: long-press the received message, pick "reply", type and send.
        choose(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team")), R.string.mx_ask_reply_conversation_message);
        ((EditText) chat.findViewById(R.id.message_content_et)).setText("Happy to join");
        chat.findViewById(R.id.message_send_btn).performClick();
        JSONObject reply = waitFor(() -> last("Happy to join"));
        assertEquals(9000, reply.getLongValue("reply_to_msg_id"));

        // Tapping the quote in the sent row opens the reply thread: the quoted message in its own row, and the reply.
        View quote = waitFor(() -> {
            View q = OneToOneChatJobTest.rowShowing(messages, "Happy to join").findViewById(R.id.ll_message_reply_to_container);
            return q.getVisibility() == View.VISIBLE ? q : null;
        });
        quote.performClick();
        ListView thread = Robolectric.buildActivity(ConversationReplyToActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().visible().get().findViewById(R.id.listview);
        waitFor(() -> OneToOneChatJobTest.rowShowing(thread, "Happy to join"));
        TextView quoted = OneToOneChatJobTest.rowShowing(thread, "Welcome to the sales team").findViewById(R.id.message_text);
        assertEquals("Welcome to the sales team", quoted.getText().toString().replace('\u00a0', ' '));

        // Revoke: long-press the reply just sent, pick "revoke".
        choose(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Happy to join")), R.string.mx_ask_cancel_conversation_message);
        assertNotNull(waitFor(() -> "revoked_message".equals(reply.getString("message_type")) ? reply : null));
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Happy to join") == null);
    }

    /** The server's last message if it has this body, or null. */
    private JSONObject last(String body) {
        List<JSONObject> all = ChatApis.messages(server);
        JSONObject m = all.get(all.size() - 1);
        return body.equals(m.getString("body")) ? m : null;
    }

    /** Long-presses the message text of the row and clicks the option with this label in the menu that opens. */
    static void choose(View row, int label) throws Exception {
        row.findViewById(R.id.message_text).performLongClick();
        Dialog menu = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        View option = find(menu.getWindow().getDecorView(), row.getContext().getString(label));
        // The option takes its 61dp share of the menu's width, so its word reads whole.
        assertEquals(DensityUtils.dp2px(row.getContext(), 61), option.getWidth());
        option.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
