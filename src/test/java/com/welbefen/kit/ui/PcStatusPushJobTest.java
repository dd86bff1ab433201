package com.welbefen.kit.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.MXChatActivity;

import localserver.DeviceApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Li Na's desktop client locks and unlocks itself: the server's pc_status push changes the messages tab's desktop bar without a check. */
public class PcStatusPushJobTest extends SignedInWithPush {
    /** On a phone (tablets show no desktop bar). */
    @Override
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        super.signIn();
    }

    @Test
    public void desktopLockIsPushed() throws Exception {
        MXChatActivity tab = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        ImageView desktop = tab.findViewById(R.id.img_pc);
        waitFor(() -> shows(desktop, R.drawable.mx_toobar_more_login_icon) || shows(desktop, R.drawable.mx_toobar_pc_login_icon));
        waitForPush();

        lock(desktop, true);
        lock(desktop, false);
    }

    /** The desktop locks or unlocks until the bar shows it: a push goes at most once, and a loaded machine's client may be reconnecting, so it is told again every 5 s (a minute at most). */
    private void lock(ImageView desktop, boolean locked) throws InterruptedException {
        long end = System.nanoTime() + 60_000_000_000L;
        for (long next = 0; shows(desktop, R.drawable.icon_small_pc_locked) != locked; Thread.sleep(25)) {
            assertTrue("timed out", System.nanoTime() < end);
            if (System.nanoTime() >= next) {
                DeviceApis.lockDesktop(server, "10002", locked);
                next = System.nanoTime() + 5_000_000_000L;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }
}
