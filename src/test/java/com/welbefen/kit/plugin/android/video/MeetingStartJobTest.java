package com.welbefen.kit.plugin.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.norbetix.sdk.react.ReactActivity;
import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.bean.MeetingStatus;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.appcenter.AppLaunchJobTest;
import com.welbefen.kit.ui.appcenter.AllAppsActivity;

import java.util.List;

import localserver.MeetingApis;

import unnamed.LoginHelper2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 58: the Meetings app of the app centre (on its all-apps screen) logs in to the meeting server with the user's token
 * and opens the meeting screen to create a meeting; the meeting licence the server reports has run
 * out, so the next meeting logs in again; logging out of the app logs out of the meeting server.
 */
public class MeetingStartJobTest extends MeetingJob {
    @Test
    public void meetingsAppOpensTheCreateScreen() throws Exception {
        GridView grid = Robolectric.buildActivity(AllAppsActivity.class, new Intent(app, AllAppsActivity.class))
                .setup().get().findViewById(R.id.mx_all_apps);
        int meetings = waitFor(() -> AppLaunchJobTest.position(grid, "Meetings"));
        grid.performItemClick(grid.getAdapter().getView(meetings, null, grid), meetings, meetings);

        ActivityController<ReactActivity> screen = meetingScreen();
        Bundle props = props(screen.get());
        assertEquals("PrepareMeetView", props.getString("pageName"));
        assertEquals("create", props.getString("entry"));
        assertEquals(server.url() + "/mx_meeting", props.getString("serverUrl"));
        assertTrue(props.getString("user").contains("Li Na"));
        assertEquals(List.of("10002"), MeetingApis.logins(server));

        // Back leaves the meeting screen; the next meeting logs in again, as the licence ran out.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(MeetingStatus.IDLE, Rwrtc.INSTANCE.getMeeting().getMeetingStatus());
        Thread.sleep(1000); // the screen takes no second tap within a second
        grid.performItemClick(grid.getAdapter().getView(meetings, null, grid), meetings, meetings);
        waitFor(() -> Rwrtc.INSTANCE.getMeeting().getMeetingStatus() == MeetingStatus.CONFIG);
        assertEquals(List.of("10002", "10002"), MeetingApis.logins(server));

        // Logging out clears the app's components, the meeting kit among them.
        assertTrue(MeetingApis.loggedIn(server, "10002"));
        LoginHelper2.logout(grid.getContext());
        waitFor(() -> !MeetingApis.loggedIn(server, "10002"));
    }
}
