/*
 * Extends PageBridge and uses its open, openBridge, send, waitFor, app and server to call a web
 * page's device-binding plugin. Login name 10002 is saved first. The test then checks that
 * MXDeviceBind.unbind closes the page and opens the unbinding screen. It waits for the server to
 * hold device ids and a sent code for the account. A code with its sixth character changed must
 * bring up a refusal dialog and leave the screen open. The sent code must finish the screen and
 * leave the server with no device ids for 10002.
 */
package com.welbefen.client.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.PageBridge;
import com.welbefen.kit.ui.widget.passwordview.MXVerificationCodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LoginPrefs;

/** Unbind the device, from a page's device-binding plugin: the screen sends a code to the account, a wrong code is refused, the right one unbinds the account's devices on the server and closes it. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnbindDeviceJobTest extends PageBridge {

    @Test
    public void codeFromTheAccountsPhoneUnbinds() throws Exception {
        // A page calls the device-binding plugin (MXDeviceBind): the last account's state, then its phone (the
        // account check), open the unbinding screen in place of the page.
        LoginPrefs.saveLoginName(app, "10002");
        // The page is opened, then the bridge, and only then is the plugin call sent.
        MXWebActivity page = open();
        openBridge();
        send("MXDeviceBind", "unbind", "[]");
        // Polled because the plugin starts the screen after its account check answers.
        Intent intent = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(UnbundingActivity.class.getName(), intent.getComponent().getClassName());
        // The unbinding screen takes the page's place, so the page must be finishing.
        assertTrue(page.isFinishing());
        Activity screen = Robolectric.buildActivity(UnbundingActivity.class, intent).setup().visible().get();
        // Waits until the account has devices on the server, so the emptiness checked at the end
        // shows they were removed.
        waitFor(() -> !server.deviceIds("10002").isEmpty());
        String sent = waitFor(() -> server.lastAuthCode("10002"));

        EditText input = codeInput(screen);
        // Keeps the first five characters and sets the sixth to '1' if it was '0', else '0', so
        // the result always differs; for example 123450 gives 123451. The sent code must have at
        // least six characters.
        String wrong = sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0');
        // No button is pressed; typing the code alone must trigger the check.
        input.setText(wrong);
        // getLatestDialog gives null until a dialog appears, so waitFor retries until then.
        Dialog refusal = waitFor(ShadowDialog::getLatestDialog);
        assertTrue(shows(refusal.getWindow().getDecorView(), "verification code is wrong or expired"));
        assertFalse(screen.isFinishing());

        input.setText(sent);
        waitFor(screen::isFinishing);
        assertTrue(server.deviceIds("10002").isEmpty());
    }

    private static boolean shows(View view, String text) {
        // contentEquals accepts any CharSequence, so the TextView's text is compared without
        // converting it; child views are searched depth-first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static EditText codeInput(Activity screen) {
        // The code view holds its typing box as a child EditText; the first one found is returned.
        MXVerificationCodeView codeView = screen.findViewById(R.id.icv);
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                return (EditText) codeView.getChildAt(i);
            }
        }
        // Fails the test if the code view holds no EditText.
        throw new AssertionError("no code input");
    }
}
