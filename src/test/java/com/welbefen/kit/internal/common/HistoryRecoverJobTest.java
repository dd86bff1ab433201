/*
 * First asks MXAPI for the recovery setting through a callback and checks the user and network ids
 * in it. Then the chat screen is opened so the server's first message is stored locally, that
 * message is deleted from the local database, and the Me tab's history-recovery row leads to the
 * recovery screen, where three months are chosen and confirmed. The test passes once the deleted
 * message is back in the database and the result tip reads success.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.MXChatActivity;

import java.util.concurrent.atomic.AtomicReference;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.ChatDatabase;

/**
 * Job 29: a message lost from the phone comes back: from the Me tab the user recovers the last
 * three months of his chats, and the server's history file is downloaded, decrypted and imported.
 * The kit's requestRecoverAuth hands back his recovery setting.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryRecoverJobTest extends SignedIn {
    @Test
    public void lostMessageIsRecoveredFromTheHistoryFile() throws Exception {
        // The AtomicReference carries the callback's result out of the callback so the test can
        // wait on it.
        AtomicReference<Object> setting = new AtomicReference<>();
        MXAPI.getInstance(app).requestRecoverAuth(app, new WBViewCallBack(app) {
            @Override
            public void success(Object result) {
                setting.set(result);
            }
        });
        // The result arrives as a fastjson JSONObject.
        JSONObject recovery = (JSONObject) waitFor(setting::get);
        assertEquals(1002, recovery.getIntValue("c_user_id"));
        assertEquals(1, recovery.getIntValue("network_id"));

        // The id of the server's first message is the one later deleted and expected back.
        int welcome = ChatApis.messages(server).get(0).getIntValue("id");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        // Waiting until the message is stored locally makes sure the delete below has a row to
        // remove.
        waitFor(() -> ChatDatabase.getInstance(app).getMessageById(String.valueOf(welcome), 102));
        ChatDatabase.getInstance(app).deleteMessage(welcome, 1002);

        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView rows = (ListView) ((android.view.ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        // The row is found by its adapter item equalling the string resource, not by a fixed
        // position.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (app.getString(R.string.mine_history_recover).equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        // Robolectric does not launch started activities, so the recovery screen is built from the
        // intent the row click recorded.
        MXChatHistoryRecoverActivity recover = Robolectric.buildActivity(MXChatHistoryRecoverActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        recover.findViewById(R.id.mx_chat_history_recover_select_three_month_view).performClick();
        recover.findViewById(R.id.mx_chat_history_recover_confirm_view).performClick();
        // The message being back in the database is the real check; the tip then confirms the
        // screen reports success.
        waitFor(() -> ChatDatabase.getInstance(app).getMessageById(String.valueOf(welcome), 102));
        TextView result = recover.findViewById(R.id.mx_recover_history_message_result_tip);
        waitFor(() -> result.getText().toString().equals(app.getString(R.string.mx_chat_history_recover_success_tip)));
    }
}
