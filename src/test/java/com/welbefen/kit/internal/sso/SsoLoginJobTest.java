package com.welbefen.kit.internal.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.welbefen.client.LoadingActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import localserver.LocalServer;
import localserver.WebAppApis;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 12: another app asks this one, through its launcher, to log it in (app-to-app request 11).
 * The signed-in user sees the SSO screen and agrees; the server gives an SSO token for that app,
 * which goes back to the asking app in the broadcast it listens for.
 */
public class SsoLoginJobTest extends SignedIn {
    @Test
    public void anotherAppGetsAnSsoTokenForTheSignedInUser() throws Exception {
        installAskingApp(app);
        Intent request = new Intent(app, LoadingActivity.class)
                .putExtra("start_type_app2app", true)
                .putExtra("app2app_data_type", 11)
                .putExtra("appId", "expensepad")
                .putExtra("package_name", "com.example.expensepad");
        LoadingActivity launcher = Robolectric.buildActivity(LoadingActivity.class, request).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SSOLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, next).setup().get();
        assertEquals("Expense pad", ((TextView) sso.findViewById(R.id.mx_sso_login_app_name)).getText().toString());
        assertEquals("Li Na", ((TextView) sso.findViewById(R.id.mx_app_user_name)).getText().toString());
        assertEquals("10002/expensepad", tokenOwnerAfterLogin(server, app, sso));
        assertTrue(sso.isFinishing());
    }

    /** The asking app, installed on the device. */
    public static void installAskingApp(Application app) {
        PackageInfo asking = new PackageInfo();
        asking.packageName = "com.example.expensepad";
        asking.applicationInfo = new ApplicationInfo();
        asking.applicationInfo.packageName = asking.packageName;
        asking.applicationInfo.nonLocalizedLabel = "Expense pad";
        shadowOf(app.getPackageManager()).installPackage(asking);
    }

    /** The user taps the SSO screen's login: whose token, for which app, the asking app's broadcast carries ("10002/expensepad"). */
    public static String tokenOwnerAfterLogin(LocalServer server, Application app, SSOLoginActivity sso) throws Exception {
        sso.findViewById(R.id.mx_sso_login_btn).performClick();
        Intent answer = waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.welbefen.kit.appcenter.sso".equals(i.getAction())).findFirst().orElse(null));
        assertEquals("com.example.expensepad", answer.getPackage());
        JSONObject data = new JSONObject(answer.getStringExtra("data"));
        assertEquals("success", data.getString("state"));
        return WebAppApis.ssoTokenOwner(server, data.getString("msg"));
    }
}
