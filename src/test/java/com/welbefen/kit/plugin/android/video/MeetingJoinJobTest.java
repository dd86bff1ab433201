package com.welbefen.kit.plugin.android.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welbefen.kit.RouterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 58: a meeting link with a room id opens the meeting screen to join that room. */
public class MeetingJoinJobTest extends MeetingJob {
    @Test
    public void meetingLinkJoinsItsRoom() throws Exception {
        Intent link = new Intent(app, RouterActivity.class).setData(Uri.parse("mxcall://meeting?room_id=r-4711"));
        Robolectric.buildActivity(RouterActivity.class, link).setup();

        Bundle props = props(meetingScreen().get());
        assertEquals("PrepareMeetView", props.getString("pageName"));
        assertEquals("join", props.getString("entry"));
        assertEquals("r-4711", props.getString("roomId"));
        assertEquals(server.url() + "/mx_meeting", props.getString("serverUrl"));
    }
}
