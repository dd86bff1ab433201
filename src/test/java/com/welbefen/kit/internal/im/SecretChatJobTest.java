package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.MXSecretChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.Collections;
import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.AppPanelAdapter;

/**
 * Job 21: the chat panel's secret-chat entry opens a secret chat with the colleague; a message sent there is held by the server and
 * shown, and screenshots stay blocked; the chat tab's secret chats list it, and their settings offer the password protection.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SecretChatJobTest extends SignedIn {
    @Test
    public void secretChatOpensFromThePanelAndSendsAMessage() throws Exception {
        // The sync that sign-in starts has stored the server's clock, which the secret chat's first tip is dated by.
        waitFor(() -> MXAPI.readObj("SYNC_SERVER_TIME"));
        Conversation draft = new Conversation();
        draft.setMulti_user("false");
        draft.setInterlocutor_user_ids("1001");
        draft.setCreator_id(1002);
        draft.setUpdate_at(String.valueOf(System.currentTimeMillis()));
        draft.setDraft("true");
        draft.setTop_at("");
        draft.setCurrent_user_id(1002);
        draft.setConversation_id(draft.hashCode());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", draft)).setup().get();

        // The "+" panel's secret-chat item, as the panel shows it for this chat.
        ConversationMenuInfo secretItem = new ConversationMenuInfo();
        secretItem.setType("flipper_secret");
        AppPanelAdapter panel = new AppPanelAdapter(chat, Collections.singletonList(secretItem), false);
        panel.setHandler(ConversationActivity.getUiHandler(chat));
        panel.getView(0, null, new FrameLayout(chat)).performClick();

        Intent opened = waitFor(() -> shadowOf(chat).getNextStartedActivity());
        assertEquals(ConversationSecretActivity.class.getName(), opened.getComponent().getClassName());
        Conversation secret = (Conversation) opened.getSerializableExtra("conversation_object");
        assertTrue(secret.isSecretChat());
        JSONObject held = null;
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getLongValue("id") == secret.getConversation_id()) {
                held = c;
            }
        }
        assertTrue(held.getBooleanValue("is_secret_chat"));
        assertEquals("[1001,1002]", held.getJSONArray("user_ids").toJSONString());

        ConversationSecretActivity secretChat = Robolectric.buildActivity(ConversationSecretActivity.class, opened).setup().get();
        assertNotEquals(0, secretChat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        ((EditText) secretChat.findViewById(R.id.message_content_et)).setText("Only for you");
        secretChat.findViewById(R.id.message_send_btn).performClick();

        // The chat scrolls to its end on a frame loop that never settles here, so the main looper runs task by task.
        JSONObject sent = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return "Only for you".equals(last.getString("body")) ? last : null;
        });
        assertEquals(secret.getConversation_id(), sent.getLongValue("conversation_id"));
        assertEquals(1002, sent.getIntValue("sender_id"));
        assertTrue(waitFor(() -> OneToOneChatJobTest.rowShowing(secretChat.findViewById(R.id.listview), "Only for you")) != null);

        // The chat tab's secret entry lists the secret chat under its own title bar; its settings offer the
        // password protection, whose tip links to the gesture password while no screen lock is set.
        MXChatActivity tab = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().get();
        MXUIEngine.getInstance().getChatManager().getOnSecretClickListener().onChatHeaderSecretClick();
        MXSecretChatActivity secrets = Robolectric.buildActivity(MXSecretChatActivity.class,
                shadowOf(tab).getNextStartedActivityForResult().intent).setup().visible().get();
        ListView list = secrets.findViewById(R.id.lv_mx_tab_chat);
        assertTrue(waitFor(() -> OneToOneChatJobTest.rowShowing(list, "Zhang Wei")) != null);
        OneToOneChatJobTest.backOnTop(secrets.findViewById(R.id.tv_chat_secret_header_close), list);
        secrets.findViewById(R.id.title_right_setting).performClick();
        ConversationSecretSettingActivity settings = Robolectric.buildActivity(ConversationSecretSettingActivity.class,
                shadowOf(secrets).getNextStartedActivity()).setup().visible().get();
        Spanned tip = (Spanned) ((TextView) settings.findViewById(R.id.mx_open_password_protection_tip)).getText();
        ClickableSpan link = tip.getSpans(0, tip.length(), ClickableSpan.class)[0];
        assertEquals("gesture password", tip.subSequence(tip.getSpanStart(link), tip.getSpanEnd(link)).toString());
    }
}
