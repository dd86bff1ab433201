/*
 * Drives the older LoginActivity under Robolectric against the LocalServer that SignedIn.startApp
 * brings up, in one test whose steps depend on the session the previous step left. It first logs
 * in account 10002 by password and logs out through MXKit. It then logs in 10001 by SMS code and
 * finally asks for a code for 10002's phone. waitFor is used after each click because logins and
 * server calls finish asynchronously.
 */
package com.welbefen.client;

import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.common.SystemChangePasswordActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The older login screen: forgot password for an employee number opens the password change for the account's phone;
 * the number and its password log in; after logging out, a phone and the SMS code sent to it, and the kit's
 * requestSMSVerifyCode sends a phone its code.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderLoginJobTest {
    private LocalServer server;

    @Before
    public void consentAndPointAtTheServer() {
        // Sends Android log output to standard out, so the app's logs appear in the test output.
        ShadowLog.stream = System.out;
        // A phone, not a tablet: tablets first ask the server for a client id of their own.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        server = SignedIn.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void passwordThenSmsCodeLogIn() throws Exception {
        // The launcher stamped the from-last-seen start time.
        assertTrue(MXPreferenceEngine.getInstance(RuntimeEnvironment.getApplication()).getFromlastseenTimestamp() > 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Picks the account tab, whose login_account field takes the employee number.
        login.findViewById(R.id.login_tab_account).performClick();
        ((EditText) login.findViewById(R.id.login_account)).setText("10002");
        login.findViewById(R.id.login_forget_password).performClick();
        // getNextStartedActivity gives null until an activity starts, so the wait lasts until the
        // password change screen is launched.
        Intent change = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(SystemChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // The server links employee number 10002 to phone 13800000002; the last step uses the same
        // pair.
        assertEquals("13800000002", change.getStringExtra("phone"));
        assertEquals("10002", change.getStringExtra("loginName"));
        ((EditText) login.findViewById(R.id.input_password)).setText("Passw0rd!1002");
        login.findViewById(R.id.login_btn).performClick();
        Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        // The password login leaves 10002 as the kit's current user.
        assertEquals("10002", MXAPI.getInstance(login).currentUser().getLoginName());

        AtomicBoolean out = new AtomicBoolean();
        // The logout callback sets the flag, which waitFor then checks.
        MXKit.getInstance().logout(RuntimeEnvironment.getApplication(), () -> out.set(true));
        waitFor(out::get);

        LoginActivity smsLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Once the server's login methods are in, the form offers the last account.
        EditText account = smsLogin.findViewById(R.id.login_account);
        // The form is filled in asynchronously, so the test waits for the last account to appear
        // before switching tabs.
        waitFor(() -> "10002".equals(account.getText().toString()));
        smsLogin.findViewById(R.id.login_tab_sms).performClick();
        ((EditText) smsLogin.findViewById(R.id.input_phone_number)).setText("13800000001");
        smsLogin.findViewById(R.id.sms_btn).performClick();
        // The test reads the code the server issued for account 10001, the owner of phone
        // 13800000001, instead of receiving an SMS.
        String sent = waitFor(() -> server.lastAuthCode("10001"));
        ((EditText) smsLogin.findViewById(R.id.input_sms_code)).setText(sent);
        smsLogin.findViewById(R.id.login_btn).performClick();
        Intent next = waitFor(() -> shadowOf(smsLogin).getNextStartedActivity());
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", MXAPI.getInstance(smsLogin).currentUser().getLoginName());

        AtomicReference<String> told = new AtomicReference<>();
        // Either callback sets told, so the wait below also ends on failure, and the assertion
        // then tells the two outcomes apart.
        MXAPI.getInstance(smsLogin).requestSMSVerifyCode("13800000002", new MXApiCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess() {
                told.set("sent");
            }

            @Override
            public void onFail(MXError error) {
                told.set("failed");
            }
        });
        assertEquals("sent", waitFor(told::get));
        // The code requested for phone 13800000002 is filed under 10002, matching the pair seen in
        // the password change extras.
        assertNotNull(server.lastAuthCode("10002"));
    }
}
