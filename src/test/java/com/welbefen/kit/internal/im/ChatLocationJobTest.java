/*
 * Runs a location share end to end, then checks one summary case. The chat's panel entry starts
 * the location screen for a result, and a simulated GPS fix is fed until the screen's map reports
 * a position. A result intent carrying the picked place is then delivered back to the chat, and
 * the outgoing message is read from the local server. The account is switched to the receiving
 * user, whose tap on the message row opens the show screen. A second test checks the summary text
 * of a location message whose data is not a JSON object.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.MessageContentFactory;

/**
 * The fixed width, height and density qualifiers make the map and panel layouts measure the same
 * on every run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
/**
 * A place shared from the chat's "+" panel: the location screen starts positioning and the device's
 * GPS fix reaches its map; what it hands back for the place picked (the map engine draws nothing on
 * this host, so it reports no move and gives no places or screenshot) goes out as a location
 * message, which the colleague opens on a map.
 */
public class ChatLocationJobTest extends SignedIn {

    @Test
    public void placeIsSentAndTheColleagueOpensItOnAMap() throws Exception {
        // Both location permissions are granted up front so the location screen can start
        // positioning without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_map_location));
        // The panel entry starts the location screen for a result; this intent is kept because the
        // result delivered later is matched against it.
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
        // The screen is built from that same intent so it receives whatever extras the chat put in
        // it.
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, open).setup().visible().get();
        // The map container's first child is the MapView, and its AMap is where the screen's
        // position becomes readable.
        AMap onMap = ((MapView) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0)).getMap();
        // The device's GPS gives a fix once the screen's positioning asks for one (at most every 900 ms).
        LocationManager gps = app.getSystemService(LocationManager.class);
        // Robolectric hands a simulated location only to listeners already registered, so the test
        // waits for the screen's GPS request before sending any fix.
        waitFor(() -> !shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        // Each attempt advances the main looper one second, past the 900 ms request interval, and
        // stamps the fix with current wall-clock and elapsed-realtime times before sending it
        // again. It then returns the map's position, so waitFor keeps retrying while none is
        // reported.
        Location located = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            return onMap.getMyLocation();
        });
        // The map shows it in its own coordinates (GCJ-02), a few hundred metres off the GPS's.
        assertEquals(31.2304, located.getLatitude(), 0.01);
        assertEquals(121.4737, located.getLongitude(), 0.01);

        // What the location screen hands back for the place picked.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, new Intent()
                .putExtra("amap_location_image", "").putExtra("amap_location_title", "Riverside Office")
                .putExtra("amap_location_small_title", "12 River Road").putExtra("amap_location_latitude", 31.2304)
                .putExtra("amap_location_longitude", 121.4737));
        // Polls the server's message list and returns the newest message only once its body names
        // the picked title; returning null keeps waitFor polling.
        JSONObject sent = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return last.getString("body").contains("Riverside Office") ? last : null;
        });
        // The body is itself JSON whose data field is another JSON string, hence the second parse
        // below; the latitude found there must equal the 31.2304 put in the result extra.
        JSONObject body = JSON.parseObject(sent.getString("body"));
        assertEquals("mx_location", body.getString("key"));
        assertEquals(31.2304, JSON.parseObject(body.getString("data")).getDoubleValue("MXLatitude"), 1e-6);

        // Logout finishes through a callback, so the flag is set there and awaited before the
        // other account signs in on this device.
        AtomicBoolean out = new AtomicBoolean();
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
        ConversationActivity other = ChatImageJobTest.openFromChats("Li Na");
        // Polls the chat's list for the row that shows the place title, as the receiving account
        // sees it.
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(other.findViewById(R.id.listview), "Riverside Office"));
        ((View) row.findViewById(R.id.locaton_title).getParent()).performClick();
        // The tap starts a plain activity rather than one for a result, so the next started
        // activity is read.
        Intent show = waitFor(() -> shadowOf(other).getNextStartedActivity());
        assertEquals(LocationShowActivity.class.getName(), show.getComponent().getClassName());
        LocationShowActivity shown = Robolectric.buildActivity(LocationShowActivity.class, show).setup().visible().get();
        // Finding a TextView with the title on the show screen proves the place's name travelled
        // through the message to the map view.
        assertNotNull(waitFor(() -> ChatFileJobTest.textView(shown.getWindow().getDecorView(), "Riverside Office")));
    }

    @Test
    public void locationWhoseDataIsPlainTextGetsTheCustomMessageSummary() {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        message.setBody_text("{\"key\":\"mx_location\",\"data\":\"Riverside Office\"}");
        // The data field is plain text, not a JSON object, so the summary's first part is the
        // generic custom-message label and not a place name.
        assertEquals(app.getString(R.string.mx_label_msg_type_custom_msg), MessageContentFactory.getInstance().getTextParts(app, message)[0]);
    }
}
