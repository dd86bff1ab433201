/*
 * Signs in as 10001 on a device marked as a phone, then drives the messages tab's desktop bar from
 * a locked desktop to an unlocked one. Setup marks the device as a phone before the app starts and
 * the account signs in; teardown stops the local server. The test waits for the bar's locked icon,
 * opens the unlock screen for the named device and taps unlock. It then expects the plain desktop
 * icon both right away and after the tab pauses and resumes.
 */
package com.welbefen.kit.ui;

import static com.welbefen.client.SignedIn.logIn;
import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.MXChatActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Zhang Wei's desktop client is locked: the messages tab's check shows it, and the phone unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class PcUnlockJobTest {
    private LocalServer server;
    private Application app;

    @Before
    public void signInOnAPhone() throws Exception {
        // The telephony feature is set on this application's package manager before startApp, so
        // the tab built later runs as on a phone.
        app = RuntimeEnvironment.getApplication();
        // A phone: tablets show no desktop bar.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        server = SignedIn.startApp();
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void lockedDesktopShowsAndIsUnlocked() throws Exception {
        ActivityController<MXChatActivity> tab = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible();
        ImageView desktop = tab.get().findViewById(R.id.img_pc);
        // Both must hold: the bar is on screen and its icon was created from the locked drawable;
        // waitFor retries until then.
        waitFor(() -> tab.get().findViewById(R.id.rv_pc).isShown() && shows(desktop, R.drawable.icon_small_pc_locked));

        PCUnlockActivity.start(app, "ZHANG-WEI-PC");
        PCUnlockActivity unlock = Robolectric.buildActivity(PCUnlockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("ZHANG-WEI-PC", ((TextView) unlock.findViewById(R.id.tvDeviceName)).getText().toString());
        unlock.findViewById(R.id.tvUnlock).performClick();
        waitFor(unlock::isFinishing);
        // The tab's icon changes without the tab being rebuilt.
        waitFor(() -> shows(desktop, R.drawable.mx_toobar_pc_login_icon));

        // Coming back to the tab checks again: the server holds the desktop unlocked.
        tab.pause().resume();
        waitFor(() -> shows(desktop, R.drawable.mx_toobar_pc_login_icon));
    }

    /**
     * Compares the resource the drawable was created from; a view with no drawable shows nothing.
     */
    private boolean shows(ImageView view, int drawable) {
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }
}
