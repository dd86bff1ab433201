/*
 * Drives the caller-ID flow under Robolectric: the telephony feature, phone permissions, the
 * overlay right and storage stats are faked first, then the settings screen's switch and download
 * button start the contacts download, and its end is detected through the progress label's text.
 * Only after that does the test set a ringing call and send the phone-state broadcast. It then
 * searches the views held by the shadow window manager for the popup carrying the name field and
 * reads its name and description labels.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Caller ID: turned on in its settings screen, the organisation's contacts database is downloaded; a colleague's ringing call then shows who calls. */
public class CallerIdJobTest extends SignedIn {

    @Test
    public void downloadedContactsNameTheCaller() throws Exception {
        // Without this flag the shadow package manager reports no telephony hardware to any code
        // that asks for it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The user grants the phone permissions and drawing over other apps.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The overlay right is granted apart from the runtime permissions because the popup is
        // looked for among window-manager views, not inside an activity.
        ShadowSettings.setCanDrawOverlays(true);
        // A phone with room on its storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);

        // setup() runs the activity through create, start and resume, so its views exist.
        ContactsConfigActivity settings = Robolectric.buildActivity(ContactsConfigActivity.class).setup().get();
        settings.findViewById(R.id.call_remind_state_container).performClick();
        TextView download = settings.findViewById(R.id.call_remind_download);
        // The download button is only clicked once it is shown and has a listener, which happens
        // after the switch above is turned on.
        waitFor(() -> download.isShown() && download.hasOnClickListeners());
        download.performClick();
        // getLatestDialog is null when no dialog was ever shown, hence the null check before
        // isShowing; on connections with no prompt, the download starts from the click alone.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // On mobile data the app asks before downloading.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        }
        TextView state = settings.findViewById(R.id.contacts_downloading_progress);
        // contentEquals compares the label's CharSequence directly, so styled text still matches
        // the done string.
        waitFor(() -> settings.getString(R.string.mx_contact_download_down).contentEquals(state.getText()));

        // Zhang Wei's mobile rings.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        // Setting the shadow's call state sends no broadcast, so the phone-state intent is sent by
        // hand with the same number as its incoming_number extra.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "13800000001"));
        WindowManager windows = app.getSystemService(WindowManager.class);
        // Each attempt moves the main looper's clock on by 100 ms before scanning, so delayed
        // posts come due across attempts, and null is returned until a window holds a phone_name
        // view.
        View popup = waitFor(() -> {
            // The popup is put up half a second after the lookup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // ShadowWindowManagerImpl lists the views added through the window manager, where an
            // overlay lives.
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (v.findViewById(R.id.phone_name) != null) {
                    return v;
                }
            }
            return null;
        });
        // Both labels must come from the downloaded contacts; the description puts the title in
        // parentheses after the department.
        assertEquals("Zhang Wei", ((TextView) popup.findViewById(R.id.phone_name)).getText().toString());
        assertEquals("Engineering(Engineer)", ((TextView) popup.findViewById(R.id.phone_description)).getText().toString());
    }
}
