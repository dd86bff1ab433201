package com.welbefen.kit.plugin.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.client.ClientTabActivity;

import localserver.MeetingApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 58: a colleague's call waiting on the meeting server rings once the tab screen is up: the
 * meeting kit asks for the user's status and opens the screen that answers the call.
 */
public class IncomingCallJobTest extends MeetingJob {
    @Test
    public void colleaguesCallOpensTheAnswerScreen() throws Exception {
        String room = MeetingApis.call(server, "10001", "10002", "video");

        Robolectric.buildActivity(ClientTabActivity.class, new Intent(app, ClientTabActivity.class)).setup();

        Bundle props = props(meetingScreen().get());
        assertEquals("ResponseView", props.getString("pageName"));
        assertTrue(props.getString("meetingData"), props.getString("meetingData").contains("\"roomId\":\"" + room + "\""));
        assertTrue(props.getString("meetingData"), props.getString("meetingData").contains("Zhang Wei"));
        assertTrue(props.getString("user"), props.getString("user").contains("Li Na"));
    }
}
