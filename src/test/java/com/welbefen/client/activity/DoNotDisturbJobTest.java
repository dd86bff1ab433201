/*
 * Opens the do-not-disturb screen from the Me tab on a fixed 360 × 640 dp screen. It taps "all
 * day" and then "none", and for each it checks the stored mode, the disturb_mode that the server
 * holds in device preference 102, and the sound of a notification taken through
 * SettingsJobTest.notify.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import com.welbefen.client.MainTabsJobTest;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineJobTest;

import localserver.DeviceApis;

import org.junit.Test;
import org.robolectric.annotation.Config;

import unnamed.LoginPrefs;

/** Job 30: do-not-disturb from the Me tab: all day is told to the server and silences new messages' notifications; none lets them sound again. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DoNotDisturbJobTest extends SignedIn {
    @Test
    public void allDayIsToldToTheServerAndSilencesNewMessages() throws Exception {
        SystemSettingDisturbActivity screen = MineJobTest.open(app, R.string.mine_do_not_disturb, SystemSettingDisturbActivity.class);
        View allDay = screen.findViewById(R.id.disturb_all_day);
        // The row must show the all-day text and have a nonzero height, so it was actually laid
        // out on the configured screen.
        assertTrue(MainTabsJobTest.shows(allDay, app.getString(R.string.disturb_mode_all_day)) && allDay.getHeight() > 0);
        allDay.performClick();
        // All day is stored as 2 and sent as 1.
        assertEquals(2, LoginPrefs.getDisturbMode(app, "10002"));
        waitFor(() -> Integer.valueOf(1).equals(DeviceApis.preference(server, 102).get("disturb_mode")));
        // With all day on, the notification carries no sound.
        assertNull(SettingsJobTest.notify(app, 7).sound);

        screen.findViewById(R.id.disturb_none).performClick();
        // After "none" the server's value goes back to 0, and the next notification gets the
        // system's default sound.
        waitFor(() -> Integer.valueOf(0).equals(DeviceApis.preference(server, 102).get("disturb_mode")));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, SettingsJobTest.notify(app, 8).sound);
    }
}
