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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Quick replies: the user's group message a colleague quick-replied to shows who did; tapping the quick reply adds the user's,
 * which the server holds and the row shows. A colleague's message that mentions the user offers the quick reply too.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickReplyJobTest extends SignedIn {

    @Test
    public void quickReplyJoinsAColleaguesOnTheMessage() throws Exception {
        // The user's message to the group, sent from another device of hers, that a colleague quick-replied to.
        long id = ChatApis.sendAs(server, 1002, 502, "Lunch order goes out at noon").getLongValue("id");
        MessageActionsApis.quickReplyAs(server, 1001, id, "/:em_120:/");
        // A colleague's message to the group that mentions the user.
        JSONObject asked = ChatApis.sendAs(server, 1001, 502, "@Li Na can you book the room?");
        asked.put("at_user_ids", "1002");
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> ConversationListJobTest.rowShowing(list, "can you book the room?"));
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

        // The colleague's message that mentions the user offers the quick reply; the user's is held and shown on it.
        View theirs = waitFor(() -> rowWith(messages, "book"));
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.mx_ll_quick_reply_options).getVisibility());
        theirs.findViewById(R.id.ll_quick_reply_container).performClick();
        JSONObject reply = waitFor(() -> {
            JSONObject info = ChatApis.messages(server).stream().filter(m -> m.getLongValue("id") == asked.getLongValue("id")).findFirst().get().getJSONObject("message_info");
            return info == null ? null : info.getJSONArray("message_replies").getJSONObject(0);
        });
        assertEquals(1002, reply.getIntValue("user_id"));
        waitFor(() -> {
            TextView names = rowWith(messages, "book").findViewById(R.id.mx_message_quick_reply_person_list);
            return names.getVisibility() == View.VISIBLE && names.getText().toString().contains("Li Na");
        });
    }

    /** The message row whose text shows this word, or null. */
    private static View rowWith(ListView list, String word) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView body = row.findViewById(R.id.message_text);
            if (body != null && body.getText().toString().contains(word)) {
                return row;
            }
        }
        return null;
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
