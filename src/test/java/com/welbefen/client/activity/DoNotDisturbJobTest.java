package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;

import localserver.DeviceApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginPrefs;

/** Job 30: do-not-disturb at night is stored and the server told; a setting flagged unsynced is sent again from the dialog. */
public class DoNotDisturbJobTest extends SignedIn {
    @Test
    public void nightModeReachesTheServerAndAnUnsyncedModeIsSentFromTheDialog() throws Exception {
        SystemSettingDisturbActivity screen = Robolectric.buildActivity(SystemSettingDisturbActivity.class,
                new Intent(app, SystemSettingDisturbActivity.class)).setup().get();
        screen.findViewById(R.id.disturb_night).performClick();
        // Night is stored as 1 and sent as 2.
        assertEquals(1, LoginPrefs.getDisturbMode(app, "10002"));
        assertEquals(2, (int) waitFor(() -> (Integer) DeviceApis.preference(server, 102).get("disturb_mode")));

        LoginPrefs.setDisturbMode(app, "10002", 2);
        LoginPrefs.setDisturbSyncNeeded(app, "10002", true);
        Robolectric.buildActivity(SystemSettingDisturbActivity.class, new Intent(app, SystemSettingDisturbActivity.class)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.welbefen.kit.R.id.dialog_ok).performClick();
        assertEquals(1, (int) waitFor(() -> {
            Object mode = DeviceApis.preference(server, 102).get("disturb_mode");
            return Integer.valueOf(1).equals(mode) ? 1 : null;
        }));
        waitFor(() -> !LoginPrefs.isDisturbSyncNeeded(app, "10002"));
        assertEquals(app.getString(R.string.mx_settting_notification_disturb_sync_result), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
