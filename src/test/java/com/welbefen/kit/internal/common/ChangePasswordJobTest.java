/*
 * Walks a password change from the Me tab's row through the authentication screen to the password
 * form, then checks the result on the server by logging in with each password. MineJobTest.open
 * reaches the authentication screen from the row's string, and the form finishing is the signal to
 * start the logins.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineJobTest;
import com.welbefen.kit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Change password from the Me tab: prove the account with the old password, set a new one, and the server takes only the new one. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChangePasswordJobTest extends SignedIn {

    @Test
    public void oldPasswordThenNewPassword() throws Exception {
        Activity authScreen = MineJobTest.open(app, R.string.mine_change_password, ChangePasswordAuthenticationActivity.class);
        // The phone number is shown masked, with only its first three and last four digits.
        assertEquals("138****0002", ((TextView) authScreen.findViewById(R.id.tvPhone)).getText().toString());

        authScreen.findViewById(R.id.llIdentifyOldPwd).performClick();
        // Robolectric does not launch started activities, so the form is built from the recorded
        // intent.
        Intent next = shadowOf(authScreen).getNextStartedActivity();
        Activity passwordScreen = Robolectric.buildActivity(SystemChangePasswordActivity.class, next).setup().visible().get();
        ((EditText) passwordScreen.findViewById(R.id.mx_old_password)).setText("Passw0rd!1002");
        ((EditText) passwordScreen.findViewById(R.id.mx_new_password)).setText("Chang3d!2002");
        ((EditText) passwordScreen.findViewById(R.id.mx_confirm_password)).setText("Chang3d!2002");
        passwordScreen.findViewById(R.id.mx_submit).performClick();
        // The logins run only once the form has finished, so they see the server after the change.
        waitFor(passwordScreen::isFinishing);

        // logIn returns a status string: the old password must now fail and the new one sign in.
        assertTrue(logIn(app, "10002", "Passw0rd!1002").startsWith("failed"));
        assertEquals("signed in", logIn(app, "10002", "Chang3d!2002"));
    }
}
