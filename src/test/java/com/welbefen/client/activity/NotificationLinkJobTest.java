package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Entries from other apps: a push notification's link (a vendor push opens the app's deep link)
 * carries a page's URL. The app opens its main screen, and once the messages are synced the
 * notification's page opens in the web container. A vendor push's own link (MiPushLinkActivity) names a
 * message, and the sync that follows opens its chat.
 */
public class NotificationLinkJobTest extends SignedIn {
    @Test
    public void aNotificationsLinkOpensItsPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.welbefen.client://deeplink?url=/h5/notice/index.html"));
        link.setClass(app, DeepLinkActivity.class);
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(ClientTabActivity.class, main).setup().get();
        // What the message sync does when it ends.
        MXKit.getInstance().getCustomPushNotificationClickListener().handleNotificationClick(app);
        Intent page = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && MXWebActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertEquals(server.url() + "/h5/notice/index.html", page.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    @Test
    public void aVendorPushLinkOpensItsMessagesChat() throws Exception {
        long mId = ChatApis.sendAs(server, 1003, 501, "Notice for you").getLongValue("id");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.welbefen.client://mipush?mId=" + mId));
        link.setClass(app, MiPushLinkActivity.class);
        MiPushLinkActivity entry = Robolectric.buildActivity(MiPushLinkActivity.class, link).setup().get();
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(ClientTabActivity.class, main).setup().get();
        MXKit.getInstance().refreshConversations(app, null, false);
        Intent chat = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && ConversationActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertEquals(501, ((Conversation) chat.getSerializableExtra("conversation_object")).getConversation_id());
    }
}
