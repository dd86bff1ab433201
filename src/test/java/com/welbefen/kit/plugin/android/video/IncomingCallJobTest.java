package com.welbefen.kit.plugin.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.norbetix.sdk.sdk.Rwrtc;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.plugin.android.video.services.InComingServices;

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

        // Another colleague calls while this one rings: he is answered busy, and the ringing call stays the meeting.
        String other = MeetingApis.call(server, "10003", "10002", "audio");
        InComingServices.getInstance().startMonitoringIncomingCalls();
        waitFor(() -> MeetingApis.statuses(server).stream().anyMatch(s -> other.equals(s.getString("roomId"))));
        assertEquals(room, Rwrtc.INSTANCE.getMeeting().getRoomId());
        assertEquals("Zhang Wei", Rwrtc.INSTANCE.getMeeting().getCaller().getUserName());
    }
}
