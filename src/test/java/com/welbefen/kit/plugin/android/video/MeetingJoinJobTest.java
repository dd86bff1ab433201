package com.welbefen.kit.plugin.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // The link as a browser hands it on: the manifest's filter leads it to the router, which joins and closes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.welbefen.client://meeting?room_id=r-4711"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(RouterActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(RouterActivity.class, link).setup().get().isFinishing());

        Bundle props = props(meetingScreen().get());
        assertEquals("PrepareMeetView", props.getString("pageName"));
        assertEquals("join", props.getString("entry"));
        assertEquals("r-4711", props.getString("roomId"));
        assertEquals(server.url() + "/mx_meeting", props.getString("serverUrl"));
    }
}
