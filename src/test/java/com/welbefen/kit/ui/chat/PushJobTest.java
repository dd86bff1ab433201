package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationActivity;

import localserver.ChatApis;
import localserver.PushBroker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push: the app logs in to the push broker as it does, and a message another user sends shows in the list and the open chat without a refresh. */
public class PushJobTest extends SignedIn {
    private PushBroker broker;

    /** The push server set before the login, as the app's settings carry it. */
    @Override
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApp();
        broker = PushBroker.start(server);
        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(app, broker.url());
        assertEquals("signed in", logIn(app, "10002", "Passw0rd!1002"));
    }

    @After
    public void stopBroker() {
        broker.stop();
    }

    @Test
    public void messageFromAColleagueArrivesWithoutARefresh() throws Exception {
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class))
                .setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> ConversationListJobTest.rowShowing(list, "Welcome to the sales team"));
        // The app subscribes about a second after its first sync, through two WorkManager jobs.
        SignedInWithPush.waitForPush();

        ChatApis.sendAs(server, 1003, 501, "Lunch at noon?");
        assertNotNull(waitFor(() -> ConversationListJobTest.rowShowing(list, "Lunch at noon?")));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chats).getNextStartedActivity())
                .setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Lunch at noon?"));
        ChatApis.sendAs(server, 1003, 501, "The usual place");
        assertNotNull(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "The usual place")));
    }
}
