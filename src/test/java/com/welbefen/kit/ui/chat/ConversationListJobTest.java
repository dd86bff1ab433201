package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The messages tab: a conversation the server holds reaches the list through the sync. */
public class ConversationListJobTest extends SignedIn {

    @org.junit.BeforeClass
    public static void log() {
    }

    @Test
    public void conversationHeldByTheServerShowsInTheList() throws Exception {
        // The messages tab, with the Intent ClientTabActivity gives its "chat" tab.
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        String row = waitFor(() -> rowShowing(list, "Welcome to the sales team"));
        assertTrue(row, row.contains("Wang Fang"));
    }

    /** The name and last message of the first row the list shows with this text, or null. */
    static String rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView last = row.findViewById(R.id.conversation_lastmsg);
            TextView name = row.findViewById(R.id.conversation_name);
            if (last != null && last.getText().toString().contains(text)) {
                return name.getText() + ": " + last.getText();
            }
        }
        return null;
    }
}
