package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.client.mine.MineJobTest;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.PushThrottleReceiver;
import com.welbefen.kit.internal.im.ConversationActivity;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push: the app logs in to the push broker as it does, and a message another user sends shows in the list and the open chat without a refresh. */
public class PushJobTest extends SignedInWithPush {
    @Test
    public void messageFromAColleagueArrivesWithoutARefresh() throws Exception {
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> ConversationListJobTest.rowShowing(list, "Welcome to the sales team"));
        // The app subscribes about a second after its first sync, through two WorkManager jobs.
        waitForPush();

        ChatApis.sendAs(server, 1003, 501, "Lunch at noon?");
        assertNotNull(waitFor(() -> ConversationListJobTest.rowShowing(list, "Lunch at noon?")));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chats).getNextStartedActivity())
                .setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Lunch at noon?"));
        // The pushed message shows below the older one, and the next one below it.
        assertTrue(rowOf(messages, "Welcome to the sales team") < rowOf(messages, "Lunch at noon?"));
        ChatApis.sendAs(server, 1003, 501, "The usual place");
        assertNotNull(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "The usual place")));
        assertTrue(rowOf(messages, "Lunch at noon?") < rowOf(messages, "The usual place"));

        // Logged out from the Me tab and in again, the push connects again with one set of receivers.
        MineJobTest.tapRow(app, R.string.logout);
        waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("signed in", logIn(app, "10002", "Passw0rd!1002"));
        waitForPush();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(PushThrottleReceiver.ACTION_PUSH_MSG_NOTIFY)).size());
    }

    /** The position of the chat's row showing this text. */
    static int rowOf(ListView messages, String text) {
        int row = 0;
        while (!DealLaterJobTest.shows(messages.getAdapter().getView(row, null, messages), text)) {
            row++;
        }
        return row;
    }
}
