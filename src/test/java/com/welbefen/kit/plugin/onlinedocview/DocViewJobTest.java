package com.welbefen.kit.plugin.onlinedocview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 56: sharing a document for online viewing is a licensed module ("file_share"), which the
 * organisation's licence does not hold: the plugin says so and opens no file picker. (A chat file's
 * online view runs in ChatFileJobTest.)
 */
public class DocViewJobTest extends SignedIn {
    @Test
    public void documentSharingStaysBehindItsLicence() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DocViewPlugin().start(host, new MXAppInfo(), "", "conversation_id=1000");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());
    }
}
