package com.welbefen.kit.internal.screenlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welbefen.client.LoadingActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.internal.sso.SSOLoginActivity;
import com.welbefen.kit.internal.sso.SsoLoginJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Job 12 behind the screen lock: with a gesture lock set, another app's SSO request through the
 * launcher asks for the gesture first, and the right gesture goes on to the SSO screen for that app,
 * whose login gives the asking app the user's SSO token.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SsoBehindLockJobTest extends SignedIn {
    @Test
    public void anSsoRequestFromAnotherAppAsksForTheGestureFirst() throws Exception {
        SsoLoginJobTest.installAskingApp(app);
        GesturePasswordJobTest.setGesture(app).pause().stop();
        Intent request = new Intent(app, LoadingActivity.class).putExtra("start_type_app2app", true)
                .putExtra("app2app_data_type", 11).putExtra("appId", "expensepad").putExtra("package_name", "com.example.expensepad");
        Robolectric.buildActivity(LoadingActivity.class, request).setup();
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), lockIntent.getComponent().getClassName());
        GesturePasswordActivity lock = Robolectric.buildActivity(GesturePasswordActivity.class, lockIntent).setup().visible().get();
        GesturePasswordJobTest.draw(lock, 0, 1, 2);
        Intent sso = shadowOf(app).getNextStartedActivity();
        assertEquals(SSOLoginActivity.class.getName(), sso.getComponent().getClassName());
        assertEquals("expensepad", sso.getStringExtra("appId"));
        SSOLoginActivity screen = Robolectric.buildActivity(SSOLoginActivity.class, sso).setup().visible().get();
        assertEquals("10002/expensepad", SsoLoginJobTest.tokenOwnerAfterLogin(server, app, screen));
    }
}
