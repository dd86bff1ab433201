/*
 * Tests a first sign-in across four login screens against a LocalServer started before each test.
 * The screens are the employee number, the initial password, the SMS code, and setting one's own
 * password. Each screen is built from the intent the previous one started, and waits cover steps
 * that depend on the server's answer. At the end, the signed-in user must be 10003, and a fresh
 * login must accept only the new password.
 */
package com.welbefen.client.login;

import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RuntimeEnvironment;

/** A first login from the login screens: the initial password, the SMS code, the user's own password set, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginJobTest {
    /**
     * Typed twice on the set-password screen, then used again for the final login check.
     */
    private static final String OWN_PASSWORD = "Own!Pass1003";
    private LocalServer server;

    @Before
    public void consentAndPointAtTheServer() {
        // Each test gets its own server and app state.
        server = SignedIn.startApp();
    }

    @After
    public void stopServer() {
        // Stopping the server after each test leaves nothing running for the next one.
        server.stop();
    }

    @Test
    public void initialPasswordAndCodeThenTheUsersOwnPassword() throws Exception {
        Activity numberScreen = Robolectric.buildActivity(EmployeeNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_employee_number_input)).setText("10003");
        numberScreen.findViewById(R.id.btn_employee_number_next).performClick();
        // The number screen starts the next screen only after the server answers, so the test
        // waits for it.
        Intent password = waitFor(() -> shadowOf(numberScreen).getNextStartedActivity());

        Activity passwordScreen = Robolectric.buildActivity(PasswordAuthActivity.class, password).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.et_password_auth_login_input)).setText("Init!10003");
        passwordScreen.findViewById(R.id.btn_password_auth_login).performClick();
        Intent code = waitFor(() -> shadowOf(passwordScreen).getNextStartedActivity());
        // A first login with the initial password must go on to the SMS code screen, not to the
        // main screen.
        assertEquals(VerificationCodeActivity.class.getName(), code.getComponent().getClassName());

        Activity codeScreen = Robolectric.buildActivity(VerificationCodeActivity.class, code).setup().get();
        codeScreen.findViewById(R.id.btn_verification_sms_code_send).performClick();
        // The code is read from the server's record for this employee number, as the user would
        // read it from the SMS. The wait covers the send finishing.
        String sent = waitFor(() -> server.lastAuthCode("10003"));
        ((EditText) codeScreen.findViewById(R.id.et_verification_sms_code_input)).setText(sent);
        codeScreen.findViewById(R.id.btn_verification_code_next).performClick();
        Intent set = waitFor(() -> shadowOf(codeScreen).getNextStartedActivity());
        assertEquals(ResetPasswordActivity.class.getName(), set.getComponent().getClassName());

        Activity setScreen = Robolectric.buildActivity(ResetPasswordActivity.class, set).setup().get();
        ((EditText) setScreen.findViewById(R.id.et_password_auth_new_input)).setText(OWN_PASSWORD);
        ((EditText) setScreen.findViewById(R.id.et_password_auth_new_repeat)).setText(OWN_PASSWORD);
        setScreen.findViewById(R.id.btn_password_auth_login).performClick();
        Intent main = waitFor(() -> shadowOf(setScreen).getNextStartedActivity());
        // After the own password is set, the user lands on the main tabs with no further screen.
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("10003", MXAPI.getInstance(setScreen).currentUser().getLoginName());

        // logIn reports its outcome as a string. The initial password must now be refused, with a
        // status starting "failed", while the new one signs in.
        assertTrue(SignedIn.logIn(RuntimeEnvironment.getApplication(), "10003", "Init!10003").startsWith("failed"));
        assertEquals("signed in", SignedIn.logIn(RuntimeEnvironment.getApplication(), "10003", OWN_PASSWORD));
    }
}
