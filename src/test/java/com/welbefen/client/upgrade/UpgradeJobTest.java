package com.welbefen.client.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.client.activity.SystemAboutActivity;
import com.welbefen.client.mine.MineJobTest;
import com.welbefen.kit.MXKit;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.UpgradeApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 62: the server offers version 1.1.0 (code 2) to the installed 1.0.0 (code 1). The Me tab's
 * About flags it, and its "check for a new version" brings the upgrade dialog, whose button
 * downloads the package, checks it against the fingerprint and hands it to the installer; a
 * new-version push on the main screen offers it too; the same version finds nothing newer.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpgradeJobTest extends SignedIn {
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        SystemAboutActivity about = MineJobTest.open(app, R.string.mine_about, SystemAboutActivity.class);
        waitFor(() -> about.findViewById(R.id.newflag).isShown());
        View check = about.findViewById(R.id.check_new_version);
        assertTrue(check.getHeight() > 0);
        check.performClick();
        Dialog offer = upgradeDialog(null);
        // the user may decline by the dialog's "Later"; the check offers it again
        ArrayList<View> later = new ArrayList<>();
        offer.getWindow().getDecorView().findViewsWithText(later, "Later", View.FIND_VIEWS_WITH_TEXT);
        later.get(0).performClick();
        waitFor(() -> !offer.isShowing());
        check.performClick();
        Dialog dialog = upgradeDialog(offer);
        // before the download only the offer shows: its progress stands hidden
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_app_upgrade_status_downloading).getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.findViewById(R.id.btn_update_now).performClick();

        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        assertEquals("Welbefen_version_2.apk", apk.getLastPathSegment());
        byte[] got = Files.readAllBytes(new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot(), apk.getLastPathSegment()).toPath());
        byte[] served = new URL(server.url() + "/api/v1/mobile/packages/2").openStream().readAllBytes();
        assertTrue(MessageDigest.isEqual(served, got));

        // The server's new-version push on the main screen offers it as well.
        ClientTabActivity main = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        Intent push = new Intent("com.welbefen.client.refrsh.new.version").putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
        // the app holds its own signature permission on a device
        shadowOf(app).grantPermissions(MXKit.getInstance().getAppSignaturePermission());
        app.sendBroadcast(push, MXKit.getInstance().getAppSignaturePermission());
        upgradeDialog(dialog);
        main.finish();

        // once version 2 runs, About's check finds nothing newer
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SystemAboutActivity upToDate = MineJobTest.open(app, R.string.mine_about, SystemAboutActivity.class);
        waitFor(() -> !AppApplication.getInstance().getUpgradeInfo().isNeedUpgrade());
        // On a device the app's task is in front while About shows (the app toasts only then).
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = upToDate.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
        upToDate.findViewById(R.id.check_new_version).performClick();
        assertEquals(View.GONE, upToDate.findViewById(R.id.newflag).getVisibility());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.upgrade_no_new_version)));
    }

    @Test
    public void aPackageNotMatchingItsFingerprintShowsTheFailure() throws Exception {
        SystemAboutActivity about = MineJobTest.open(app, R.string.mine_about, SystemAboutActivity.class);
        waitFor(() -> about.findViewById(R.id.newflag).isShown());
        about.findViewById(R.id.check_new_version).performClick();
        Dialog dialog = upgradeDialog(null);
        // the package arrives damaged: it is not the one the offered fingerprint names
        UpgradeApis.damage(server, "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.findViewById(R.id.btn_update_now).performClick();

        // the dialog leaves its progress for the failure, and nothing is installed
        waitFor(() -> dialog.findViewById(R.id.ll_download_error).isShown());
        assertEquals(app.getString(R.string.notification_app_upgrade_failed),
                ((TextView) dialog.findViewById(R.id.tv_upgrade_error_message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The upgrade dialog shown after the one given, offering version 1.1.0. */
    private static Dialog upgradeDialog(Dialog before) throws InterruptedException {
        Dialog dialog = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before ? latest : null;
        });
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_upgrade_version)).getText().toString().contains("1.1.0"));
        return dialog;
    }
}
