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

/** Job 25: a card's form, its select answered from the chat, reaches the server's interact call. */
public class CardFormJobTest extends SignedIn {
    @Test
    public void cardFormsSelectionReachesTheServer() throws Exception {
        CardApis.sendCard(server, 1003, 501, JSON.parseObject("{\"brief\":\"[Card] Trip\",\"card_type\":\"rich\",\"button\":{\"btn_items\":[]},"
                + "\"content\":{\"type\":\"rich\",\"json_body\":{\"contents\":[{\"type\":\"select\",\"id\":\"travel\",\"mode\":\"open\","
                + "\"options\":[{\"label\":\"By train\",\"value\":\"train\"},{\"label\":\"By plane\",\"value\":\"plane\"}]},"
                + "{\"type\":\"data\",\"subtype\":\"FAQ\",\"id\":\"Chat\",\"status\":\"done\",\"creatorId\":1003,\"content\":\"How do you travel to the fair?\"}]}}}"));
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        View card = DealLaterJobTest.taskByTask(() -> OneToOneChatJobTest.rowShowing(messages, "By plane"));
        DealLaterJobTest.click(card, "By plane");

        JSONObject chosen = DealLaterJobTest.taskByTask(() -> CardApis.actions(server).isEmpty() ? null : CardApis.actions(server).get(0));
        assertEquals("travel", chosen.getString("component_id"));
        assertEquals("[\"plane\"]", chosen.getJSONObject("data").getJSONArray("data").toJSONString());
    }
}
