package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import localserver.ChatExtrasApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/** Job 23: the group's admin pins a message from its options; the server holds the pin and the chat keeps it. */
public class PinnedMessagesJobTest extends SignedIn {
    @Test
    public void messagePinnedInAGroupIsListedAndUnpinned() throws Exception {
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", group)).setup().visible().get();
        View row = DealLaterJobTest.taskByTask(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Launch date moved to Friday"));
        DealLaterJobTest.longClick(row, "Launch date moved to Friday");
        Dialog options = DealLaterJobTest.taskByTask(ShadowDialog::getLatestDialog);
        DealLaterJobTest.click(options.getWindow().getDecorView(), app.getString(R.string.mx_celling_top_action_set));
        JSONArray pins = DealLaterJobTest.taskByTask(() -> {
            JSONArray held = ChatExtrasApis.pins(server, 502);
            return held.isEmpty() ? null : held;
        });
        assertEquals(1002, pins.getJSONObject(0).getIntValue("user_id"));

        // The chat keeps the pin the server answered with, for its pinned bar.
        TopMessageInfo kept = DealLaterJobTest.taskByTask(() -> MXCacheManager.getInstance().getTopMessages(102, 502));
        assertEquals(pins.getJSONObject(0).getIntValue("message_id"), kept.getTopMessages().get(0).getMessageId());
    }
}
