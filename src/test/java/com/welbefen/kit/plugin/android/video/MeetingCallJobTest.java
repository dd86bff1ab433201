package com.welbefen.kit.plugin.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.ui.appcenter.AppLaunchJobTest;
import com.welbefen.kit.ui.appcenter.AllAppsActivity;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 58: calling a colleague from his contact details. The call buttons come with the licensed
 * video_chat module, which the stand-in server licenses to no one; behind that check, the video
 * call opens the meeting screen calling him.
 */
public class MeetingCallJobTest extends MeetingJob {
    @Test
    public void videoCallFromTheContactScreenCallsTheColleague() throws Exception {
        // The app centre loads the organisation's apps, the Meetings app among them.
        GridView grid = Robolectric.buildActivity(AllAppsActivity.class, new Intent(app, AllAppsActivity.class))
                .setup().get().findViewById(R.id.mx_all_apps);
        waitFor(() -> AppLaunchJobTest.position(grid, "Meetings"));

        Activity person = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(app, ContactDetailActivity.class).putExtra("person_id", 1001)).setup().get();
        TextView name = person.findViewById(R.id.person_name);
        waitFor(() -> "Zhang Wei".contentEquals(name.getText()));
        assertFalse(BrowseContactsJobTest.texts(person.getWindow().getDecorView(), new ArrayList<>())
                .contains(person.getString(R.string.mx_conversation_last_msg_meeting_call_video)));

        ReflectionHelpers.callInstanceMethod(person, "startVideoCall");

        Bundle props = props(meetingScreen().get());
        assertEquals("CallerView", props.getString("pageName"));
        assertEquals("video", props.getString("type"));
        assertEquals("single", props.getString("mode"));
        assertTrue(props.getString("participant"), props.getString("participant").contains("\"openId\":\"10001\""));
        assertTrue(props.getString("roomName"), props.getString("roomName").contains("Li Na"));
    }
}
