package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Entries from other apps: a push notification's link (a vendor push opens the app's deep link)
 * carries a page's URL. The app opens its main screen, and once the messages are synced the
 * notification's page opens in the web container.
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

        // Tapped while a meeting's window is shown (minimized), the link is ignored and its entry closes.
        MXKit.getInstance().setReactWindowShow(true);
        assertTrue(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get().isFinishing());
    }
}
