package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
/**
 * A place shared from the chat's "+" panel: the location screen shows its map, and what it hands back
 * for the place picked (the device's positioning and map rendering are the host's) goes out as a
 * location message, which the colleague opens on a map.
 */
public class ChatLocationJobTest extends SignedIn {

    @Test
    public void placeIsSentAndTheColleagueOpensItOnAMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_map_location));
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, open).setup().visible().get();
        assertNotNull(((android.view.ViewGroup) map.findViewById(R.id.map)).getChildAt(0));

        // What the location screen hands back for the place picked.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, new Intent()
                .putExtra("amap_location_image", "").putExtra("amap_location_title", "Riverside Office")
                .putExtra("amap_location_small_title", "12 River Road").putExtra("amap_location_latitude", 31.2304)
                .putExtra("amap_location_longitude", 121.4737));
        JSONObject sent = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return last.getString("body").contains("Riverside Office") ? last : null;
        });
        JSONObject body = JSON.parseObject(sent.getString("body"));
        assertEquals("mx_location", body.getString("key"));
        assertEquals(31.2304, JSON.parseObject(body.getString("data")).getDoubleValue("MXLatitude"), 1e-6);

        AtomicBoolean out = new AtomicBoolean();
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
        ConversationActivity other = ChatImageJobTest.openFromChats("Li Na");
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(other.findViewById(R.id.listview), "Riverside Office"));
        ((View) row.findViewById(R.id.locaton_title).getParent()).performClick();
        Intent show = waitFor(() -> shadowOf(other).getNextStartedActivity());
        assertEquals(LocationShowActivity.class.getName(), show.getComponent().getClassName());
        LocationShowActivity shown = Robolectric.buildActivity(LocationShowActivity.class, show).setup().visible().get();
        assertNotNull(waitFor(() -> ChatFileJobTest.textView(shown.getWindow().getDecorView(), "Riverside Office")));
    }
}
