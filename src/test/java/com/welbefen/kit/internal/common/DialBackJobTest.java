/*
 * Exercises dial-back: a stored preference turns it on, a contact's profile is opened through
 * WBSysUtils, and a tap on the masked mobile number shows a dialog whose free-call item starts the
 * waiting screen. The test then advances the looper four seconds, waits for that screen to finish,
 * and checks the dial-back the server recorded and the toast shown. textView does the depth-first
 * text searches for both the profile and the dialog.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactDetailActivity;

import java.time.Duration;
import java.util.List;

import localserver.CallerIdApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dial-back from a colleague's profile: the switchboard is asked to call both phones, and the waiting screen tells so and closes. */
public class DialBackJobTest extends SignedIn {

    @Test
    public void switchboardCallsBack() throws Exception {
        // The setting the settings page's web app turns on.
        MXPreferenceEngine.getInstance(app).saveDialWaitCallEnable(true);
        // A bare Activity serves as the launcher, so the profile's intent can be read back from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WBSysUtils.viewPersonInfo(from, 1001);
        Activity profile = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The mobile number, shown masked.
        View mobile = waitFor(() -> textView((ViewGroup) profile.getWindow().getDecorView(), "138****0001"));
        mobile.performClick();
        // The expected label is the free-call format string with the app's name filled in, so it
        // follows the resources rather than a fixed text.
        TextView dialBack = waitFor(() -> textView((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                String.format(app.getString(R.string.mx_menu_call_with_free), app.getString(R.string.mx_app_name))));
        dialBack.performClick();

        Intent wait = shadowOf(profile).getNextStartedActivity();
        assertEquals(WaitForCallActivity.class.getName(), wait.getComponent().getClassName());
        WaitForCallActivity waiting = Robolectric.buildActivity(WaitForCallActivity.class, wait).setup().get();
        // Four seconds of virtual time let the waiting screen's delayed work run before its finish
        // is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(waiting::isFinishing);
        // The server records each dial-back as the caller's account and the callee's number joined
        // by a colon; exactly one is expected.
        assertEquals(List.of("10002:13800000001"), CallerIdApis.dialBacks(server));
        assertEquals("The switchboard is calling you; answer to be put through", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; visibility is
     * not checked, and null comes back when nothing in the tree matches.
     */
    private static TextView textView(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup) {
                TextView found = textView((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
