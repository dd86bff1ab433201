package com.welbefen.kit.internal.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import localserver.CardApis;
import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.ChatDatabase;

/**
 * Job 25, the FAQ card: the assistant's welcome card shows the questions its link suggests; one
 * picked is sent, and this device reads the answer card's stream (Start, Chat, Finish); the card,
 * done, then reaches the chat through the card-update sync.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaqCardJobTest extends SignedInWithPush {
    @Test
    public void suggestedQuestionIsAnsweredByTheStream() throws Exception {
        CardApis.welcome(server, 1003, 501);
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        waitForPush();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Hello, I answer questions"));
        DealLaterJobTest.click(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Where do I file my expenses?")),
                "Where do I file my expenses?");
        // The question reaches the assistant, whose answer card the app streams from this device: the card is then done.
        JSONObject answer = waitFor(() -> {
            List<JSONObject> held = ChatApis.messages(server);
            JSONObject last = held.get(held.size() - 1);
            return held.get(held.size() - 2).getString("body").equals("Where do I file my expenses?") && last.containsKey("card_msg_info") ? last : null;
        });
        String card = answer.getJSONObject("card_msg_info").getString("id");
        waitFor(() -> ChatDatabase.getInstance(app).listCardSseRecords().stream().anyMatch(r -> card.equals(r.getCardId())));
        JSONObject node = answer.getJSONObject("card_msg_info").getJSONObject("content").getJSONObject("json_body").getJSONArray("contents").getJSONObject(0);
        waitFor(() -> "done".equals(node.getString("status")));
        assertEquals("Expenses go through the Expense app in the app centre. Attach the receipts as photos.", node.getString("content"));
        // The app's next sync (as when it comes back to the front) pulls the changed card (history_data): stored done, the chat shows its answer.
        MXKit.getInstance().refreshConversations(app, null, false);
        CardMessageBody stored = waitFor(() -> {
            CardMessageBody c = ChatDatabase.getInstance(app).loadCardMessage(card, String.valueOf(withLi.getCurrent_user_id()));
            return c != null && c.getVersion() == 2 ? c : null;
        });
        assertTrue(stored.getContentJson().contains("\"status\":\"done\""));
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Attach the receipts as photos."));

        // The answer's up vote, then its down vote: the server holds each, and the card's new version shows it selected.
        vote(messages, R.id.up_vote_view, "upvote");
        View downVoted = vote(messages, R.id.down_vote_view, "downvote");
        assertFalse(downVoted.findViewById(R.id.up_vote_view).isSelected());
        // Its refresh: the assistant answers the question again in a new card, which this device streams.
        onScreen(messages, "Attach the receipts as photos.").findViewById(R.id.refresh_view).performClick();
        waitFor(() -> {
            List<JSONObject> held = ChatApis.messages(server);
            JSONObject again = held.get(held.size() - 1).getJSONObject("card_msg_info");
            return again != null && !again.getString("id").equals(card)
                    && "done".equals(again.getJSONObject("content").getJSONObject("json_body").getJSONArray("contents").getJSONObject(0).getString("status")) ? true : null;
        });
        MXKit.getInstance().refreshConversations(app, null, false);
        waitFor(() -> answers(messages, "Attach the receipts as photos.") == 2 ? true : null);
    }

    /** Taps the answer card's vote: the server records it on, and the card, synced again, shows it selected. */
    private View vote(ListView messages, int button, String vote) throws Exception {
        int before = CardApis.actions(server).size();
        View tapped = waitFor(() -> onScreen(messages, "Attach the receipts as photos.")).findViewById(button);
        tapped.performClick();
        JSONObject held = waitFor(() -> CardApis.actions(server).size() > before ? CardApis.actions(server).get(before) : null);
        assertTrue(held.getBooleanValue(vote));
        // The server's answer puts the button back, enabled, in place of its spinner.
        waitFor(() -> tapped.isEnabled() && tapped.getVisibility() == View.VISIBLE);
        MXKit.getInstance().refreshConversations(app, null, false);
        return waitFor(() -> {
            View row = onScreen(messages, "Attach the receipts as photos.");
            return row != null && row.findViewById(button).isSelected() ? row : null;
        });
    }

    /** The chat's row on screen that shows the text. */
    private static View onScreen(ListView messages, String text) {
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (DealLaterJobTest.shows(messages.getChildAt(i), text)) {
                return messages.getChildAt(i);
            }
        }
        return null;
    }

    private static int answers(ListView messages, String text) {
        int n = 0;
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            n += DealLaterJobTest.shows(messages.getAdapter().getView(i, null, messages), text) ? 1 : 0;
        }
        return n;
    }
}
