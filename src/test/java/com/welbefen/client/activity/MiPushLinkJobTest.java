package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Entries from other apps: a vendor push's own link (MiPushLinkActivity) names a message. The app
 * opens its main screen, and the message sync that follows opens the message's chat.
 */
public class MiPushLinkJobTest extends SignedIn {
    @Test
    public void aVendorPushLinkOpensItsMessagesChat() throws Exception {
        long mId = ChatApis.sendAs(server, 1003, 501, "Notice for you").getLongValue("id");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.welbefen.client://mipush?mId=" + mId));
        link.setClass(app, MiPushLinkActivity.class);
        // During a meeting the link is ignored, and its blank screen closes.
        MXKit.getInstance().setReactWindowShow(true);
        assertTrue(Robolectric.buildActivity(MiPushLinkActivity.class, link).setup().get().isFinishing());
        MXKit.getInstance().setReactWindowShow(false);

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
