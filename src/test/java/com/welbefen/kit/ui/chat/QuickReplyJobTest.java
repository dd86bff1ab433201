package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationActivity;

import localserver.ChatApis;
import localserver.MessageActionsApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Quick replies: the user's group message a colleague quick-replied to shows who did; tapping the quick reply adds the user's, which the server holds and the row shows. */
public class QuickReplyJobTest extends SignedIn {

    @Test
    public void quickReplyJoinsAColleaguesOnTheMessage() throws Exception {
        // The user's message to the group, sent from another device of hers, that a colleague quick-replied to.
        long id = ChatApis.sendAs(server, 1002, 502, "Lunch order goes out at noon").getLongValue("id");
        MessageActionsApis.quickReplyAs(server, 1001, id, "/:em_120:/");
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> ConversationListJobTest.rowShowing(list, "Lunch order goes out at noon"));
        int row = ReadAndReplyJobTest.rowOf(list, "Launch team");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chats).getNextStartedActivity())
                .setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);

        View message = waitFor(() -> repliedBy(messages, "Zhang Wei"));
        assertEquals(View.VISIBLE, message.findViewById(R.id.mx_receive_text_quick_container).getVisibility());
        message.findViewById(R.id.ll_quick_reply_container).performClick();
        assertEquals(View.VISIBLE, message.findViewById(R.id.clv_quick_reply_loading).getVisibility());

        JSONObject mine = waitFor(() -> {
            JSONObject info = ChatApis.messages(server).stream().filter(m -> m.getLongValue("id") == id).findFirst().get().getJSONObject("message_info");
            JSONArray replies = info.getJSONArray("message_replies");
            return replies.size() == 2 ? replies.getJSONObject(1) : null;
        });
        assertEquals(1002, mine.getIntValue("user_id"));
        assertEquals("/:em_120:/", mine.getString("body"));
        View after = waitFor(() -> repliedBy(messages, "Li Na"));
        assertTrue(((TextView) after.findViewById(R.id.mx_message_quick_reply_person_list)).getText().toString().contains("Zhang Wei"));
        assertEquals(View.GONE, after.findViewById(R.id.clv_quick_reply_loading).getVisibility());
    }

    /** The message row whose quick-reply list shows this name, or null. */
    private static View repliedBy(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView people = row.findViewById(R.id.mx_message_quick_reply_person_list);
            if (people != null && people.getVisibility() == View.VISIBLE && people.getText().toString().contains(name)) {
                return row;
            }
        }
        return null;
    }
}
