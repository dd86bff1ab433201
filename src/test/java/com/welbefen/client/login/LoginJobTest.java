/*
 * Drives the employee-number login through three Robolectric screens against a LocalServer started
 * for each test. Each screen is built from the Intent the previous one started, so the steps must
 * run in order. The SMS code is read back from the server's record for the account and typed in.
 * The test ends by checking that the main tab screen opens and that the API's current user is that
 * account.
 */
package com.welbefen.client.login;

import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.api.MXAPI;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login job against the stand-in server: employee number, password, SMS code, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Created before each test by SignedIn.startApp and stopped after it, so no test shares a
     * server with another.
     */
    private LocalServer server;

    @Before
    public void consentAndPointAtTheServer() {
        server = SignedIn.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void employeeNumberPasswordAndCodeLogIn() throws Exception {
        Activity numberScreen = Robolectric.buildActivity(EmployeeNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_employee_number_input)).setText("10001");
        numberScreen.findViewById(R.id.btn_employee_number_next).performClick();

        // getNextStartedActivity gives null until the click's work starts the next screen, and
        // waitFor keeps polling until an Intent appears.
        Intent next = waitFor(() -> shadowOf(numberScreen).getNextStartedActivity());
        assertEquals(PasswordAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("login_name"));

        // Building from the started Intent hands its extras, such as login_name, to the password
        // screen.
        Activity passwordScreen = Robolectric.buildActivity(PasswordAuthActivity.class, next).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.et_password_auth_login_input)).setText("Passw0rd!1001");
        passwordScreen.findViewById(R.id.btn_password_auth_login).performClick();
        Intent code = waitFor(() -> shadowOf(passwordScreen).getNextStartedActivity());
        assertEquals(VerificationCodeActivity.class.getName(), code.getComponent().getClassName());

        Activity codeScreen = Robolectric.buildActivity(VerificationCodeActivity.class, code).setup().get();
        codeScreen.findViewById(R.id.btn_verification_sms_code_send).performClick();
        // The code comes from the server's record for 10001, so this only returns once the send
        // request has reached the server.
        String sent = waitFor(() -> server.lastAuthCode("10001"));
        ((EditText) codeScreen.findViewById(R.id.et_verification_sms_code_input)).setText(sent);
        codeScreen.findViewById(R.id.btn_verification_code_next).performClick();
        Intent main = waitFor(() -> shadowOf(codeScreen).getNextStartedActivity());
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        // Confirms the login stored the signed-in account, not merely that the screen changed.
        assertEquals("10001", MXAPI.getInstance(codeScreen).currentUser().getLoginName());
    }
}
