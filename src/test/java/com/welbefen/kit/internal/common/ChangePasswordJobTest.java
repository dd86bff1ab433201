package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change password while signed in: prove the account with the old password, set a new one, and the server takes only the new one. */
public class ChangePasswordJobTest extends SignedIn {

    @Test
    public void oldPasswordThenNewPassword() throws Exception {
        // No screen of the tree opens it (the settings screen is missing): a bare activity calls the kit's API.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXAPI.getInstance(host).changePasswordAuthentication(host,
                MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_OLD_PWD, "10002", "13800000002");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity authScreen = Robolectric.buildActivity(ChangePasswordAuthenticationActivity.class, intent).setup().get();
        assertEquals("138****0002", ((TextView) authScreen.findViewById(R.id.tvPhone)).getText().toString());

        authScreen.findViewById(R.id.llIdentifyOldPwd).performClick();
        Intent next = shadowOf(authScreen).getNextStartedActivity();
        Activity passwordScreen = Robolectric.buildActivity(SystemChangePasswordActivity.class, next).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.mx_old_password)).setText("Passw0rd!1002");
        ((EditText) passwordScreen.findViewById(R.id.mx_new_password)).setText("Chang3d!2002");
        ((EditText) passwordScreen.findViewById(R.id.mx_confirm_password)).setText("Chang3d!2002");
        passwordScreen.findViewById(R.id.mx_submit).performClick();
        waitFor(passwordScreen::isFinishing);

        assertTrue(logIn(app, "10002", "Passw0rd!1002").startsWith("failed"));
        assertEquals("signed in", logIn(app, "10002", "Chang3d!2002"));
    }
}
