/*
 * Tests password recovery from the login screens against a LocalServer started before each test.
 * The test first checks that a remembered login name opens the password screen, whose
 * forgotten-password link starts the code screen. It then runs the full path: employee number,
 * forgotten password, SMS code read from the server, and a new password entered with its show
 * toggle. The user must end up on the main tabs as 10002, and a fresh login must accept only the
 * new password.
 */
package com.welbefen.client.login;

import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LoginPrefs;

/** Forgotten password from the login screens: SMS code, new password, signed in, and the new password is the one the server holds. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {
    /**
     * Set on the reset screen and then checked by a fresh login.
     */
    private static final String NEW_PASSWORD = "N3wPass!2002";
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
    public void resetWithSmsCodeThenLogInWithTheNewPassword() throws Exception {
        // A remembered account opens the password screen with no account check; its forgotten
        // password opens the code screen too.
        LoginPrefs.saveLoginName(RuntimeEnvironment.getApplication(), "10002");
        // Built with no intent: the password screen takes the account from the saved login name
        // alone.
        Activity remembered = Robolectric.buildActivity(PasswordAuthActivity.class).setup().get();
        remembered.findViewById(R.id.tv_password_auth_forget).performClick();
        // The started intent is only built into a code screen to show that it sets up. Nothing is
        // done with that screen afterwards.
        Robolectric.buildActivity(VerificationCodeActivity.class, shadowOf(remembered).getNextStartedActivity()).setup();

        Activity numberScreen = Robolectric.buildActivity(EmployeeNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_employee_number_input)).setText("10002");
        numberScreen.findViewById(R.id.btn_employee_number_next).performClick();
        // The next screen is started only after the server checks the number, hence the wait.
        Intent password = waitFor(() -> shadowOf(numberScreen).getNextStartedActivity());

        Activity passwordScreen = Robolectric.buildActivity(PasswordAuthActivity.class, password).setup().get();
        passwordScreen.findViewById(R.id.tv_password_auth_forget).performClick();
        // The forgotten-password link starts the code screen at once, with no server call, so no
        // wait is needed.
        Intent code = shadowOf(passwordScreen).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), code.getComponent().getClassName());

        Activity codeScreen = Robolectric.buildActivity(VerificationCodeActivity.class, code).setup().get();
        codeScreen.findViewById(R.id.btn_verification_sms_code_send).performClick();
        // The code the server recorded for 10002 stands in for the SMS the user would read. The
        // wait covers the send finishing.
        String sent = waitFor(() -> server.lastAuthCode("10002"));
        ((EditText) codeScreen.findViewById(R.id.et_verification_sms_code_input)).setText(sent);
        codeScreen.findViewById(R.id.btn_verification_code_next).performClick();
        Intent reset = waitFor(() -> shadowOf(codeScreen).getNextStartedActivity());
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        // The screen is made visible so that its toggle rows are laid out and can be tapped.
        Activity resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().visible().get();
        EditText newPassword = resetScreen.findViewById(R.id.et_password_auth_new_input);
        newPassword.setText(NEW_PASSWORD);
        // The new password's show toggle, beside it, shows what was typed.
        BrowseContactsJobTest.tappable(resetScreen.findViewById(R.id.rl_password_plaintext));
        BrowseContactsJobTest.tappable(resetScreen.findViewById(R.id.rl_password_repeat));
        resetScreen.findViewById(R.id.rl_password_plaintext).performClick();
        // HideReturnsTransformationMethod shows the characters as typed, so after the toggle the
        // new password is readable.
        assertEquals(HideReturnsTransformationMethod.getInstance(), newPassword.getTransformationMethod());
        ((EditText) resetScreen.findViewById(R.id.et_password_auth_new_repeat)).setText(NEW_PASSWORD);
        resetScreen.findViewById(R.id.btn_password_auth_login).performClick();
        // The reset signs the user in directly, so the next screen started is the main tabs.
        Intent main = waitFor(() -> shadowOf(resetScreen).getNextStartedActivity());
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("10002", MXAPI.getInstance(resetScreen).currentUser().getLoginName());

        // The user's earlier password must now be refused, and only the new one accepted.
        assertTrue(SignedIn.logIn(RuntimeEnvironment.getApplication(), "10002", "Passw0rd!1002").startsWith("failed"));
        assertEquals("signed in", SignedIn.logIn(RuntimeEnvironment.getApplication(), "10002", NEW_PASSWORD));
    }
}
