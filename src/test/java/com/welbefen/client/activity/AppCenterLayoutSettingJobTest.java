/*
 * Opens the app-setting screen while signed in and checks that nine grid is selected at first. It
 * then taps the list row and checks that the selection flipped on screen and that a newly built
 * AppCenterManager, separate from the screen, reports list mode.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 60: the app-setting screen switches the app centre from nine grid to list, and the app centre reads it. */
public class AppCenterLayoutSettingJobTest extends SignedIn {
    @Test
    public void listLayoutIsChosenAndStored() throws Exception {
        SystemAppSettingActivity screen = Robolectric.buildActivity(SystemAppSettingActivity.class,
                new Intent(app, SystemAppSettingActivity.class)).setup().get();
        assertTrue(screen.findViewById(R.id.app_center_nine_grid_tv).isSelected());

        // performClick calls the listener synchronously, so the results can be asserted right
        // after it without idling the looper.
        screen.findViewById(R.id.app_center_list_layout).performClick();

        assertTrue(screen.findViewById(R.id.app_center_list_tv).isSelected());
        assertFalse(screen.findViewById(R.id.app_center_nine_grid_tv).isSelected());
        assertTrue(new AppCenterManager(app).isListMode(app));
    }
}
