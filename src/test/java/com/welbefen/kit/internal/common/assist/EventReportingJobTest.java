package com.welbefen.kit.internal.common.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.MXEventBean;

import java.util.List;

import localserver.EventApis;

import org.junit.Test;

import unnamed.CacheEngine;

/**
 * Job 65: without module im (the stand-in licenses none) the app drops every event it records;
 * behind that check, an event stored with its place is reported when the app comes to the
 * foreground, with the server's limits fetched, and the local store is emptied.
 */
public class EventReportingJobTest extends SignedIn {
    @Test
    public void eventsAreDroppedWithoutImAndStoredOnesReported() throws Exception {
        EventRecordHelper events = EventRecordHelper.getInstance();
        events.addAppChangeEvent(app);
        events.addMiniAppStartEvent(app, "notice", EventRecordHelper.SCENARIO_1000);
        assertTrue(CacheEngine.getInstance(app).getEventsExcludingAppStart().isEmpty());

        MXEventBean opened = new MXEventBean();
        opened.setEvent_id(EventRecordHelper.EVENT_MINIAPP_START);
        opened.setEvent_group(EventRecordHelper.EVENT_GROUP_MINIAPP);
        opened.setEvent_start_time(System.currentTimeMillis());
        opened.setUser("{\"mx_user_id\":1002,\"mx_login_name\":\"10002\"}");
        events.addEvent(app, 4.85, 45.76, opened);

        app.sendBroadcast(new Intent("com.welbefen.kit.app.connect.state.complete")
                .putExtra("app_start_worker_event_request_background_to_foreground", true),
                MXKit.getInstance().getAppSignaturePermission());
        List<JSONObject> reported = waitFor(() -> EventApis.reported(server).isEmpty() ? null : EventApis.reported(server));
        assertEquals(1, reported.size());
        assertEquals("miniapp_start", reported.get(0).getString("event_id"));
        assertEquals(45.76, reported.get(0).getJSONObject("coordinate").getDoubleValue("latitude"), 0);
        waitFor(() -> CacheEngine.getInstance(app).getEventsExcludingAppStart().isEmpty());
        waitFor(() -> EventRecordHelper.getEventLimitNumber(app) == 5);
    }
}
