package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.ConversationSelecterSearchActivity;
import com.welbefen.kit.internal.im.dialog.MessageCombineForwardDialog;

import java.time.Duration;
import java.util.List;

import localserver.ChatApis;
import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ChatDatabase;
import unnamed.DensityUtils;

/**
 * The long-press menu of a received message: keeping it as a favourite, and forwarding it to a group (whose chat, opened after, shows
 * the copy; the picker's search finds it too) and to a one-to-one chat after the confirmation.
 */
public class MessageForwardJobTest extends SignedIn {

    @Test
    public void receivedMessageIsFavouritedAndForwardedToAGroupAndAColleague() throws Exception {
        Conversation wang = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", wang)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);

        MessageActionsJobTest.choose(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team")),
                R.string.mx_ask_collection_conversation_message);
        waitFor(() -> CircleApis.of(server).favoriteTitles(1002).contains("Welcome to the sales team"));

        MessageActionsJobTest.choose(OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team"),
                R.string.mx_ask_forward_conversation_message);
        ConversationSelecterActivity picker = forwardTo(waitFor(shadowOf(chat)::getNextStartedActivity), "Launch team");
        // The picker's search finds the group by a word of its name, under the search box and its Cancel.
        picker.findViewById(R.id.title_search_button).performClick();
        ConversationSelecterSearchActivity search = Robolectric.buildActivity(ConversationSelecterSearchActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("Launch");
        RecyclerView found = search.findViewById(R.id.search_result_list);
        waitFor(() -> DealLaterJobTest.shows(found, "Launch team"));
        OneToOneChatJobTest.backOnTop(search.findViewById(R.id.title_left_button), found);

        JSONObject copy = waitFor(() -> {
            List<JSONObject> all = ChatApis.messages(server);
            JSONObject m = all.get(all.size() - 1);
            return m.getLongValue("conversation_id") == 502 && m.containsKey("forward_msg_ids") ? m : null;
        });
        assertEquals("Welcome to the sales team", copy.getString("body"));
        assertEquals("9000", copy.getString("forward_msg_ids"));
        assertTrue(waitFor(picker::isFinishing));

        // The group's chat, opened after the forward, shows the copy.
        Conversation launch = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ListView group = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", launch)).setup().visible().get().findViewById(R.id.listview);
        waitFor(() -> OneToOneChatJobTest.rowShowing(group, "Welcome to the sales team"));

        // The one-to-one chat is a target too: its colleague is in the person cache since the login's sync.
        // (The chat opens no screen twice within a second.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MessageActionsJobTest.choose(OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team"),
                R.string.mx_ask_forward_conversation_message);
        forwardTo(waitFor(shadowOf(chat)::getNextStartedActivity), "Wang Fang");
        waitFor(() -> {
            List<JSONObject> all = ChatApis.messages(server);
            JSONObject m = all.get(all.size() - 1);
            return m.getLongValue("conversation_id") == 501 && "9000".equals(m.getString("forward_msg_ids"));
        });
    }

    /** In the conversation picker the intent opens, picks the conversation of this name and confirms the forward. */
    public static ConversationSelecterActivity forwardTo(Intent opened, String name) throws Exception {
        ConversationSelecterActivity picker = Robolectric.buildActivity(ConversationSelecterActivity.class, opened).setup().visible().get();
        confirmation(picker, name).performClick();
        return picker;
    }

    /** The confirm button of the forward's confirmation, once the picker has picked the conversation of this name. */
    public static View confirmation(ConversationSelecterActivity picker, String name) throws Exception {
        ListView targets = picker.findViewById(R.id.list);
        int row = waitFor(() -> {
            for (int i = 1; i < targets.getAdapter().getCount(); i++) {
                if (DealLaterJobTest.shows(targets.getAdapter().getView(i, null, targets), name)) {
                    return i;
                }
            }
            return null;
        });
        targets.performItemClick(targets.getAdapter().getView(row, null, targets), row, row);
        View confirm = waitFor(() -> picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageCombineForwardDialog && f.getView() != null)
                .map(f -> (View) f.getView().findViewById(R.id.tv_confirm)).findFirst().orElse(null));
        // The confirmation is as wide as a dialog on a phone.
        assertTrue(confirm.getRootView().getWidth() >= DensityUtils.dp2px(picker, 280));
        return confirm;
    }
}
