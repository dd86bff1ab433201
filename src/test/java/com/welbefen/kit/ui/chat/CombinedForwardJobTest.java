/*
 * Drives a signed-in chat through Robolectric and the local server. The test opens conversation
 * 501, selects a message through the "more" action and chooses the combined forward in the dialog,
 * then passes the picker Intent to MessageForwardJobTest.forwardTo for "Launch team". It polls the
 * server's message log for the forward to conversation 502 and waits for the database to hold it.
 * It then opens the group chat, the record screen and a favourites-style copy of that screen.
 * Last, it selects two messages, forwards them one by one, and waits until 502 holds both texts.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/** Multi-select and combined forward: "more" selects the message, the bar's forward combines the selection into one message to a group, whose chat shows it; its row opens the record of the forwarded messages. Then two messages forwarded one by one. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombinedForwardJobTest extends SignedIn {

    @Test
    public void selectedMessagesGoCombinedToAGroup() throws Exception {
        // waitFor retries the lookup until it returns non-null, because the conversation exists
        // only once the local database has received it.
        Conversation wang = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        // visible() attaches the window so that views are measured and laid out; the top and
        // bottom comparison of the dialog rows below depends on real positions.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", wang)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);

        // The "more" action puts the chat into multi-select with this message selected, which is
        // why the bar's tv_multi_forward can be clicked next.
        MessageActionsJobTest.choose(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team")),
                R.string.mx_ask_more_conversation_message);
        chat.findViewById(R.id.tv_multi_forward).performClick();
        // The forward choice is the latest dialog Robolectric has recorded, and its options are
        // found by their text under its decor view.
        View choice = waitFor(ShadowDialog::getLatestDialog).getWindow().getDecorView();
        View oneByOne = textView(choice, app.getString(R.string.mx_item_by_item_transpond));
        View combine = textView(choice, app.getString(R.string.mx_combine_transpond));
        // The choice's rows stand one under the other, each to be seen and tapped.
        assertTrue(oneByOne.getBottom() <= combine.getTop() && combine.getBottom() <= textView(choice, app.getString(R.string.cancel)).getTop());
        combine.performClick();

        // Because the chat starts the picker for a result, the Intent is taken from
        // getNextStartedActivityForResult, and waitFor polls until it exists.
        MessageForwardJobTest.forwardTo(waitFor(shadowOf(chat)::getNextStartedActivityForResult).intent, "Launch team");

        // Only the newest logged message is examined; null keeps waitFor polling until that
        // message is a forward_message to conversation 502.
        JSONObject combined = waitFor(() -> {
            List<JSONObject> all = ChatApis.messages(server);
            JSONObject m = all.get(all.size() - 1);
            return m.getLongValue("conversation_id") == 502 && "forward_message".equals(m.getString("message_type")) ? m : null;
        });
        // With a single message selected, the forwarded id list holds just one id.
        assertEquals("9000", combined.getString("forward_msg_ids"));
        waitFor(() -> ChatDatabase.getInstance(app).getMessageById(combined.getString("id"), 102)); // the app has the send's answer

        // The group's chat lays the combined message out in its own row, titled by the sender.
        Conversation launch = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationActivity groupChat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", launch)).setup().visible().get();
        ListView rows = groupChat.findViewById(R.id.listview);
        // Each row is built fresh with getView(i, null, rows), and the first row that has a
        // combineForwardTitle is returned; null keeps polling while the adapter is still loading.
        View row = waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View r = rows.getAdapter().getView(i, null, rows);
                if (r.findViewById(R.id.combineForwardTitle) != null) {
                    return r;
                }
            }
            return null;
        });
        TextView title = row.findViewById(R.id.combineForwardTitle);
        assertTrue(title.getText().toString().startsWith("Wang Fang")); // whose chat history it is

        // Tapping the row opens the record, which lists the forwarded messages with their senders.
        row.findViewById(R.id.mxClickArea).performClick();
        // The click starts the record screen, and that same Intent is used to build the record
        // activity.
        Intent open = waitFor(shadowOf(groupChat)::getNextStartedActivity);
        MessageForwardDetailActivity record = Robolectric.buildActivity(MessageForwardDetailActivity.class, open).setup().visible().get();
        RecyclerView forwarded = record.findViewById(R.id.recyclerView);
        // Idling the main looper lets the RecyclerView attach its rows; getChildCount counts only
        // attached rows, so 1 means exactly one forwarded message is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, forwarded.getChildCount());
        View first = forwarded.getChildAt(0);
        assertEquals("Welcome to the sales team", ((TextView) first.findViewById(R.id.tv_text_content)).getText().toString());
        assertEquals("Wang Fang", ((TextView) first.findViewById(R.id.userName)).getText().toString());

        // Favourites open the record with no conversation id; it shows the same rows.
        Bundle fromFavourites = new Bundle(open.getBundleExtra(MessageForwardDetailActivity.BUNDLE_KEY));
        fromFavourites.remove(MessageForwardDetailActivity.COMBINE_CONVERSATION_ID_KEY);
        MessageForwardDetailActivity favourite = Robolectric.buildActivity(MessageForwardDetailActivity.class,
                new Intent(app, MessageForwardDetailActivity.class).putExtra(MessageForwardDetailActivity.BUNDLE_KEY, fromFavourites)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) favourite.findViewById(R.id.recyclerView)).getChildCount());

        // Two selected messages forwarded one by one: the confirmation counts them, and the group receives each.
        ((EditText) chat.findViewById(R.id.message_content_et)).setText("Slides are ready");
        chat.findViewById(R.id.message_send_btn).performClick();
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Slides are ready"));

        // The first message is selected again through "more" and the second through its
        // forward_click_view, so the selection holds two messages.
        MessageActionsJobTest.choose(OneToOneChatJobTest.rowShowing(messages, "Welcome to the sales team"),
                R.string.mx_ask_more_conversation_message);
        OneToOneChatJobTest.rowShowing(messages, "Slides are ready").findViewById(R.id.forward_click_view).performClick();
        chat.findViewById(R.id.tv_multi_forward).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the chat opens no screen twice within a second
        textView(waitFor(ShadowDialog::getLatestDialog).getWindow().getDecorView(), app.getString(R.string.mx_item_by_item_transpond)).performClick();

        // This time the picker is started with a plain startActivity, so its Intent comes from
        // getNextStartedActivity.
        ConversationSelecterActivity picker = Robolectric.buildActivity(ConversationSelecterActivity.class,
                waitFor(shadowOf(chat)::getNextStartedActivity)).setup().visible().get();
        View confirm = MessageForwardJobTest.confirmation(picker, "Launch team");
        // The confirmation counts the selection: two messages give "[Forward 2 messages]".
        assertEquals("[Forward 2 messages]", ((TextView) confirm.getRootView().findViewById(R.id.tv_forward_content)).getText().toString());
        confirm.performClick();
        // The bodies of the text messages in 502 are gathered into a set, and containsAll needs
        // both; the ternary returns null instead of false so that waitFor keeps polling.
        waitFor(() -> ChatApis.messages(server).stream().filter(m -> m.getLongValue("conversation_id") == 502 && "text_message".equals(m.getString("message_type")))
                .map(m -> m.getString("body")).collect(Collectors.toSet()).containsAll(Arrays.asList("Welcome to the sales team", "Slides are ready")) ? true : null);
    }

    /** The text view showing exactly this text under the root, or null. */
    private static View textView(View root, String text) {
        // The match is exact through contentEquals and depth-first in child order, so the first
        // view in that order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
