package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.GroupSettingsJobTest;

import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDatabase;

/** @mention in a group: typing "@" opens the member picker, the picked member is put in the text and the message names him. */
public class MentionJobTest extends SignedIn {

    @Test
    public void typedAtPicksAMemberWhomTheMessageNames() throws Exception {
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", group)).setup().visible().get();
        EditText input = chat.findViewById(R.id.message_content_et);

        input.setText("@");
        input.setSelection(1);
        GroupSettingsJobTest.pick(shadowOf(chat), "Wang Fang", false);
        waitFor(() -> input.getText().toString().contains("@Wang Fang"));
        // The name goes into the text input, which stays in text mode: no voice panel opens.
        assertFalse(chat.findViewById(R.id.mx_speech_input_view).isShown());
        input.append("see the plan");
        chat.findViewById(R.id.message_send_btn).performClick();

        JSONObject sent = waitFor(() -> {
            List<JSONObject> all = ChatApis.messages(server);
            JSONObject m = all.get(all.size() - 1);
            return m.getString("body").endsWith("see the plan") ? m : null;
        });
        assertEquals(502, sent.getIntValue("conversation_id"));
        assertEquals("@Wang Fang\u2005see the plan", sent.getString("body"));
        assertEquals("1003", sent.getString("at_user_ids"));
        // The group's info, refreshed as the chat opened, was read (no "Error server -1000").
        assertFalse(ShadowToast.showedToast(app.getString(R.string.mx_error_server, "-1000")));
    }
}
