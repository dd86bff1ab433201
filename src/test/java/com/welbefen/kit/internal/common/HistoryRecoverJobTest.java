package com.welbefen.kit.internal.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.MXChatActivity;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.ChatDatabase;

/**
 * Job 29: a message lost from the phone comes back: from the Me tab the user recovers the last
 * three months of his chats, and the server's history file is downloaded, decrypted and imported.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryRecoverJobTest extends SignedIn {
    @Test
    public void lostMessageIsRecoveredFromTheHistoryFile() throws Exception {
        int welcome = ChatApis.messages(server).get(0).getIntValue("id");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        waitFor(() -> ChatDatabase.getInstance(app).getMessageById(String.valueOf(welcome), 102));
        ChatDatabase.getInstance(app).deleteMessage(welcome, 1002);

        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView rows = (ListView) ((android.view.ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (app.getString(R.string.mine_history_recover).equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        MXChatHistoryRecoverActivity recover = Robolectric.buildActivity(MXChatHistoryRecoverActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        recover.findViewById(R.id.mx_chat_history_recover_select_three_month_view).performClick();
        recover.findViewById(R.id.mx_chat_history_recover_confirm_view).performClick();
        waitFor(() -> ChatDatabase.getInstance(app).getMessageById(String.valueOf(welcome), 102));
        TextView result = recover.findViewById(R.id.mx_recover_history_message_result_tip);
        waitFor(() -> result.getText().toString().equals(app.getString(R.string.mx_chat_history_recover_success_tip)));
    }
}
