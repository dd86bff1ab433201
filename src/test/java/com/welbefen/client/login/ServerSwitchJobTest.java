/*
 * Checks two ways of switching server from the older login's welcome screen: each should change
 * the kit configuration's server host and push URL, and a later login should land on the chosen
 * server. Two LocalServers run: first, set up by SignedIn.startApp, and second. A scanned code
 * built from second's URL points the app there. An invitation code built from first's URL, with
 * t=1, points it back. The account then logs in. The closing checks show that first records the
 * sign-in and second does not, which proves the last switch took effect.
 */
package com.welbefen.client.login;

import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hms.ml.scan.HmsScan;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;

import java.util.ArrayList;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Switching server from the welcome screen of the older login: a scanned server code points the app
 * at another server and push host; an invitation code with t=1 fetches the sealed configuration of
 * the server it names and applies it; the account then logs in on that server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchJobTest {
    /**
     * Server the app starts on, switched back to by the invitation code and logged in to.
     */
    private LocalServer first;
    /**
     * Server the scan switches to; it must not record the login.
     */
    private LocalServer second;

    @Before
    public void twoServers() {
        ShadowLog.stream = System.out;
        // Reports the device as having telephony, as a phone would.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The user lets the app use the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        first = SignedIn.startApp();
        second = LocalServer.start(0);
    }

    @After
    public void stopServers() {
        first.stop();
        second.stop();
    }

    @Test
    public void scanThenInvitationCodeSwitchServerAndLogIn() throws Exception {
        // Read once; each later assert relies on this object showing the current host and push URL
        // after each switch.
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        Activity welcome = Robolectric.buildActivity(LoginYDActivity.class).setup().get();
        // Scanning asks first for the agreement, which the user gives by the dialog's "Agree".
        welcome.findViewById(R.id.tvScan).performClick();
        ArrayList<View> agree = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case, so
        // the next line keeps only a view whose text is exactly "Agree".
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(agree, "Agree", View.FIND_VIEWS_WITH_TEXT);
        agree.stream().filter(v -> "Agree".equals(((TextView) v).getText().toString())).findFirst().get().performClick();
        // Agreeing in the dialog also ticks the welcome screen's consent box.
        assertTrue(((CheckBox) welcome.findViewById(R.id.checkbox)).isChecked());
        // Read straight away with no waitFor, so Agree must start the scanner during the click.
        Intent scan = shadowOf(welcome).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, scan).setup().get();
        // What the camera gives back for a server code (ScanCaptureActivity's request 0x1101).
        shadowOf(scanner).callOnActivityResult(0x1101, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan(second.url() + "/join?m=127.0.0.1:8883")));
        assertEquals(LoginYDAccountActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertEquals(second.url() + "/join", config.getServerHost());
        assertEquals("ssl://127.0.0.1:8883", config.getPushServerUrl(scanner));

        Activity code = Robolectric.buildActivity(LoginYDInvitationCodeActivity.class).setup().get();
        ((EditText) code.findViewById(R.id.etCode)).setText(first.url() + "?t=1");
        code.findViewById(R.id.btn).performClick();
        Intent account = waitFor(() -> shadowOf(code).getNextStartedActivity());
        assertEquals(LoginYDAccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(first.url(), config.getServerHost());
        assertEquals("tcp://127.0.0.1:1883", config.getPushServerUrl(code));

        Activity login = Robolectric.buildActivity(LoginYDAccountActivity.class, account).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("10001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("Passw0rd!1001");
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        // Only first should hold the sign-in for 10001.
        assertTrue(first.signedIn("10001"));
        assertFalse(second.signedIn("10001"));
    }

    @Test
    public void scannedServerCodeWithAValuelessParameterSwitchesServer() {
        // The scanner is built without an Intent. A trailing parameter with no value (&debug) must
        // still give the same host and push URL as a plain scan.
        Activity scanner = Robolectric.buildActivity(ScanCaptureActivity.class).setup().get();
        shadowOf(scanner).callOnActivityResult(0x1101, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan(second.url() + "/join?m=127.0.0.1:8883&debug")));
        assertEquals(second.url() + "/join", MXKit.getInstance().getKitConfiguration().getServerHost());
        assertEquals("ssl://127.0.0.1:8883", MXKit.getInstance().getKitConfiguration().getPushServerUrl(scanner));
    }
}
