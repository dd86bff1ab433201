/*
 * Tests sharing text from another app into a chat. An ACTION_SEND intent enters through
 * LaunchShareActivity, which starts the conversation chooser. The chooser opens the kit's contact
 * picker, and CustomContactPickerJobTest picks a colleague there. Robolectric builds each screen
 * alone, so each result is handed back with receiveResult before the next step. The server's chat
 * records, read through ChatApis, must then hold the text in a conversation with that colleague. A
 * multi-text share must close the entry instead.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.client.contact.CustomContactPickerJobTest;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.ArrayList;
import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Entries from other apps: another app shares a text to this one (ACTION_SEND). The user picks a
 * colleague to chat with, confirms, and the text reaches the server in their conversation.
 */
public class ShareToChatJobTest extends SignedIn {
    @Test
    public void aSharedTextLandsInTheChosenChat() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Lunch at noon?");
        // Targeting the entry class explicitly skips intent resolution, so only
        // LaunchShareActivity handles the share.
        share.setClass(app, LaunchShareActivity.class);
        LaunchShareActivity entry = Robolectric.buildActivity(LaunchShareActivity.class, share).setup().get();
        // The entry forwards the shared text to the chooser at once, so no wait is needed here.
        Intent choose = shadowOf(entry).getNextStartedActivity();
        assertEquals(ConversationSelecterActivity.class.getName(), choose.getComponent().getClassName());

        // The user picks the chat with a colleague through the chooser's "Choose contacts".
        ConversationSelecterActivity selecter = Robolectric.buildActivity(ConversationSelecterActivity.class, choose).setup().get();
        ArrayList<View> more = new ArrayList<>();
        // The button is found by its visible text. get(0) takes the first view showing that text.
        selecter.getWindow().getDecorView().findViewsWithText(more, "Choose contacts", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(selecter).getNextStartedActivityForResult();
        MXContactsActivity picker = Robolectric.buildActivity(MXContactsActivity.class, toPicker.intent).setup().get();
        CustomContactPickerJobTest.pickFromCompany(picker, "Engineering", "Zhang Wei");
        // The picker's result code and intent are delivered to the chooser by hand. Without this,
        // the chooser never learns who was picked.
        shadowOf(selecter).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The confirm dialog can appear after the result is handled. The lambda returns null until
        // a dialog with a confirm view exists.
        waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().<View>findViewById(R.id.tv_confirm)).performClick();

        JSONObject sent = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            // Only a last message whose description equals the shared text ends the wait. Earlier
            // messages on the server are ignored.
            return "Lunch at noon?".equals(last.getString("description")) ? last : null;
        });
        JSONObject chat = ChatApis.conversations(server).stream()
                .filter(c -> c.getLongValue("id") == sent.getLongValue("conversation_id")).findFirst().get();
        // The chat found by the message's conversation id holds exactly two users: 1002, the
        // sender checked below, and 1001, the colleague picked.
        assertEquals("[1001,1002]", chat.getJSONArray("user_ids").toJSONString());
        assertEquals(1002, sent.getIntValue("sender_id"));
        assertEquals("share_link", sent.getString("message_type"));

        // Several texts shared at once (no stream) are refused: the entry closes, it does not crash.
        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putStringArrayListExtra(Intent.EXTRA_TEXT, new ArrayList<>(List.of("Lunch at noon?", "Room 4")));
        several.setClass(app, LaunchShareActivity.class);
        assertTrue(Robolectric.buildActivity(LaunchShareActivity.class, several).setup().get().isFinishing());
    }
}
