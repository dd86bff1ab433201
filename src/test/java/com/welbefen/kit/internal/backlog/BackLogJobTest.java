package com.welbefen.kit.internal.backlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.backlog.BackLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 51: the to-do list is a licensed module. The organisation's licence (from the server at login)
 * does not hold it, so the plugin says so and opens nothing.
 */
public class BackLogJobTest extends SignedIn {
    @Test
    public void theToDoListStaysBehindItsLicence() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXAppInfo info = new MXAppInfo();
        info.setAppID("gtasks");
        new BackLog().start(host, info, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());
    }
}
