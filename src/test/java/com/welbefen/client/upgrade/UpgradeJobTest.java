package com.welbefen.client.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.welbefen.kit.MXKit;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/**
 * Job 62: the server offers version 1.1.0 (code 2) to the installed 1.0.0 (code 1). About shows it; a
 * new-version push on the main screen brings the upgrade dialog, whose button downloads the package,
 * checks it against the fingerprint and hands it to the installer; the same version is up to date.
 */
public class UpgradeJobTest extends SignedIn {
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        SystemAboutActivity about = Robolectric.buildActivity(SystemAboutActivity.class).setup().get();
        waitFor(() -> about.findViewById(R.id.newflag).getVisibility() == View.VISIBLE);

        ClientTabActivity main = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        Intent push = new Intent("com.welbefen.client.refrsh.new.version").putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
        // the app holds its own signature permission on a device
        shadowOf(app).grantPermissions(MXKit.getInstance().getAppSignaturePermission());
        app.sendBroadcast(push, MXKit.getInstance().getAppSignaturePermission());
        Dialog offer = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ShadowDialog.getLatestDialog();
        });
        // the user may decline by the dialog's "Later"; the next push offers it again
        ArrayList<View> later = new ArrayList<>();
        offer.getWindow().getDecorView().findViewsWithText(later, "Later", View.FIND_VIEWS_WITH_TEXT);
        later.get(0).performClick();
        waitFor(() -> !offer.isShowing());
        app.sendBroadcast(push, MXKit.getInstance().getAppSignaturePermission());
        Dialog dialog = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ShadowDialog.getLatestDialog() != offer ? ShadowDialog.getLatestDialog() : null;
        });
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_upgrade_version)).getText().toString().contains("1.1.0"));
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
        main.finish();

        // once version 2 runs, About finds nothing newer
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SystemAboutActivity upToDate = Robolectric.buildActivity(SystemAboutActivity.class).setup().get();
        waitFor(() -> !AppApplication.getInstance().getUpgradeInfo().isNeedUpgrade());
        assertEquals(View.GONE, upToDate.findViewById(R.id.newflag).getVisibility());
    }
}
