package com.welbefen.kit.internal.card;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import localserver.CardApis;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ChatDatabase;

/** Job 25: a card message that arrives by the sync shows in the chat; its button's click reaches the server, and the card shows the clicked button. */
public class CardMessagesJobTest extends SignedIn {
    @Test
    public void syncedCardShowsAndItsButtonIsClicked() throws Exception {
        CardApis.sendCard(server, 1003, 501, JSON.parseObject("{\"title\":\"Expense report\",\"brief\":\"[Card] Expense report\","
                + "\"content\":{\"type\":\"plain\",\"plain_body\":\"Approve 120 EUR for the fair?\"},"
                + "\"button\":{\"btn_items\":[{\"id\":1,\"name\":\"Approve\",\"replace_name\":\"Approved\"}]}}"));
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        View card = DealLaterJobTest.taskByTask(() -> OneToOneChatJobTest.rowShowing(messages, "Approve 120 EUR for the fair?"));
        DealLaterJobTest.click(card, "Approve");

        JSONObject click = DealLaterJobTest.taskByTask(() -> CardApis.actions(server).isEmpty() ? null : CardApis.actions(server).get(0));
        assertEquals(1, click.getIntValue("button_id"));
        DealLaterJobTest.taskByTask(() -> OneToOneChatJobTest.rowShowing(messages, "Approved"));
    }
}
