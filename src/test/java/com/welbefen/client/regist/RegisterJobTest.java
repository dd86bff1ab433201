/*
 * Walks through phone registration, starting at the register link on the older login screen and
 * passing the phone, SMS code, password and attributes screens. Each screen is built from the
 * Intent the previous one started. The picture code and the SMS code are read from the server
 * through RegisterApis and LocalServer, so each step only goes on if the app really made the
 * request. The test ends by checking that the main tab screen opens and that the current user has
 * the new phone number as login name and the name that was entered.
 */
package com.welbefen.client.regist;

import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.api.MXAPI;

import localserver.LocalServer;
import localserver.RegisterApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone from the older login screen's link: picture code, SMS code, password, attributes, then signed in as the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    /**
     * Used as the number typed, as the key for the server's sent code and as the expected login
     * name.
     */
    private static final String PHONE = "13900000009";
    /**
     * Started before each test by SignedIn.startApp and stopped after it.
     */
    private LocalServer server;

    @Before
    public void consentAndPointAtTheServer() {
        ShadowLog.stream = System.out;
        server = SignedIn.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newPhoneRegistersAndLogsIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // Read at once with no waitFor, so the link must start the phone screen during the click.
        Intent phone = shadowOf(login).getNextStartedActivity();

        Activity phoneScreen = Robolectric.buildActivity(PhoneActivity.class, phone).setup().get();
        ((EditText) phoneScreen.findViewById(R.id.input_phone_number)).setText(PHONE);
        phoneScreen.findViewById(R.id.next_btn).performClick();
        Intent sms = waitFor(() -> shadowOf(phoneScreen).getNextStartedActivity());
        assertEquals(SMSCodeActivity.class.getName(), sms.getComponent().getClassName());

        // Kept typed as SMSCodeActivity so its views are found without casts.
        SMSCodeActivity smsScreen = Robolectric.buildActivity(SMSCodeActivity.class, sms).setup().get();
        EditText picture = smsScreen.findViewById(R.id.input_graphic_code);
        // Polls until the screen has fetched a picture code from the server, then types it.
        picture.setText(waitFor(() -> RegisterApis.lastCaptcha(server)));
        smsScreen.findViewById(R.id.sms_btn).performClick();
        // The server records a code for PHONE only once the SMS request is accepted with the right
        // picture code.
        String sent = waitFor(() -> server.lastAuthCode(PHONE));
        // The app shows the server's answer as its message.
        waitFor(() -> "A verification code was sent to your phone".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) smsScreen.findViewById(R.id.input_sms_code)).setText(sent);
        // Pressed only after the code is typed, since the server checks it.
        smsScreen.findViewById(R.id.next_btn).performClick();
        Intent password = waitFor(() -> shadowOf(smsScreen).getNextStartedActivity());

        Activity passwordScreen = Robolectric.buildActivity(PasswordActivity.class, password).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.set_password)).setText("Fresh2024");
        ((EditText) passwordScreen.findViewById(R.id.set_password_again)).setText("Fresh2024");
        // Both password boxes hold the same value before Next.
        passwordScreen.findViewById(R.id.next_btn).performClick();
        Intent attrs = waitFor(() -> shadowOf(passwordScreen).getNextStartedActivity());
        assertEquals(AttrsSettingActivity.class.getName(), attrs.getComponent().getClassName());

        Activity attrsScreen = Robolectric.buildActivity(AttrsSettingActivity.class, attrs).setup().get();
        // Its children are the attribute boxes in order; child 0 becomes the user's name, as the
        // last assert shows.
        ViewGroup boxes = attrsScreen.findViewById(R.id.params_container);
        // Next before the boxes are filled sends nothing, and its progress does not stay.
        attrsScreen.findViewById(R.id.next_btn).performClick();
        // The empty submit must leave the progress bar gone, not showing.
        assertEquals(View.GONE, attrsScreen.findViewById(R.id.progress_bar).getVisibility());
        ((EditText) boxes.getChildAt(0)).setText("Zhao Lei");
        ((EditText) boxes.getChildAt(1)).setText("Buyer");
        attrsScreen.findViewById(R.id.next_btn).performClick();
        // Polled because the account is created and signed in before the main screen starts.
        Intent main = waitFor(() -> shadowOf(attrsScreen).getNextStartedActivity());
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PHONE, MXAPI.getInstance(attrsScreen).currentUser().getLoginName());
        // Confirms the attribute typed in the first box became the account's name.
        assertEquals("Zhao Lei", MXAPI.getInstance(attrsScreen).currentUser().getName());
    }
}
