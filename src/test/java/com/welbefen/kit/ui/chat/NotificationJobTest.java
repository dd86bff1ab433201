/*
 * Checks that a message pushed for a chat that is no longer open raises a notification on the
 * message channel. The test sets up the chat list, waits for the push subscription, opens the chat
 * with conversation 501 until its first message shows, then destroys it. It then pauses and stops
 * every shown screen so the kit reports it is not in the foreground. Only then does another user
 * send through the local server, and the test reads the notification posted under id 501.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ChatDatabase;

/** Job 30: a message pushed while its chat is not open raises a notification on the message channel the app created at its start. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobTest extends SignedInWithPush {
    @Test
    public void pushedMessageRaisesANotificationOnTheMessageChannel() throws Exception {
        // The user has read his chat with Li Na before (the app keeps her name from then on) and left it.
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        // Conversation 501 of user 1002 appears in the local database only after the list's sync
        // has stored it, hence the wait.
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        waitForPush();
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible();
        waitFor(() -> OneToOneChatJobTest.rowShowing(chat.get().findViewById(R.id.listview), "Welcome to the sales team"));
        // Destroying the chat leaves no open screen for conversation 501, so the later message
        // cannot be shown in place.
        chat.pause().stop().destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist with high importance before any message arrives.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("mx_own_notification_channel_id_message").getImportance());

        // The user leaves the app (Home): each screen it shows stops.
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED}) {
            // Resumed screens are paused before being stopped, following the lifecycle order;
            // screens already paused are only stopped.
            for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (stage == Stage.RESUMED) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
                }
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
            }
        }
        // Without this, the kit would count the app as in front and the notification step would
        // not be tested.
        assertFalse(MXKit.getInstance().isForeground());
        ChatApis.sendAs(server, 1003, 501, "Lunch at noon?");
        // The notification is looked up by the id 501, which equals the conversation id.
        Notification shown = waitFor(() -> shadowOf(manager).getNotification(501));
        assertEquals("mx_own_notification_channel_id_message", shown.getChannelId());
        assertTrue(shadowOf(shown).getContentText().toString().contains("Lunch at noon?"));
    }
}
