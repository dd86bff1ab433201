/*
 * Posts a rich card with a select, a colleague picker, a rating and a date picker into a chat,
 * opens that chat, and answers each input through the card's views. After each answer the test
 * waits until the server's card actions reach the next count, so each answer adds exactly one
 * action in a known order. The final checks then read the list by position and match each action's
 * component id to the value it carries.
 */
package com.welbefen.kit.internal.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.client.contact.CustomContactPickerJobTest;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.List;

import localserver.CardApis;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/** Job 25: a card's form, its select, rate, date and colleague answered from the chat, reaches the server's interact call. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardFormJobTest extends SignedIn {
    @Test
    public void cardFormsInputReachesTheServer() throws Exception {
        // Midnight of 12 March 2027 in the default time zone; the card's end, fairDay + 86399999
        // ms, is the last millisecond of that day, so the picker offers that day and no other.
        long fairDay = new DateTime(2027, 3, 12, 0, 0).getMillis();
        // The ids travel, companion, last_trip and day come back as each action's component_id;
        // the data node gives the card the question text its row shows.
        CardApis.sendCard(server, 1003, 501, JSON.parseObject("{\"brief\":\"[Card] Trip\",\"card_type\":\"rich\",\"button\":{\"btn_items\":[]},"
                + "\"content\":{\"type\":\"rich\",\"json_body\":{\"contents\":[{\"type\":\"select\",\"id\":\"travel\",\"mode\":\"open\","
                + "\"options\":[{\"label\":\"By train\",\"value\":\"train\"},{\"label\":\"By plane\",\"value\":\"plane\"}]},"
                + "{\"type\":\"user_select\",\"id\":\"companion\",\"placeholder\":\"Who travels with you?\",\"single\":true},"
                + "{\"type\":\"rate\",\"id\":\"last_trip\",\"total\":5},"
                + "{\"type\":\"date_pick\",\"id\":\"day\",\"mode\":\"date\",\"placeholder\":\"Pick the day\",\"start\":" + fairDay + ",\"end\":" + (fairDay + 86399999) + "},"
                + "{\"type\":\"data\",\"subtype\":\"FAQ\",\"id\":\"Chat\",\"status\":\"done\",\"creatorId\":1003,\"content\":\"How do you travel to the fair?\"}]}}}"));
        // Setting up the chat list loads the conversations; the next line waits until the database
        // holds the one for 501 and 1002.
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        // visible() attaches the window, so the message rows get laid out and can be found by
        // their text.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        // The select sends the option's value, plane, not its label.
        DealLaterJobTest.click(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "By plane")), "By plane");
        actionsNumber(1);
        // Four stars of five for the last trip.
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Pick the day")).findViewWithTag("3").performClick();
        // The star tagged "3" comes back to the server as the rating 4.
        actionsNumber(2);
        // The fair's day, the only one the picker offers.
        DealLaterJobTest.click(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Pick the day")), "Pick the day");
        // The dialog may not exist yet, so the wait gets null until it does, then presses its OK
        // button.
        waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().<View>findViewById(R.id.tv_ok)).performClick();
        actionsNumber(3);
        // Zhang Wei, picked from the contacts.
        DealLaterJobTest.click(waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Who travels with you?")), "Who travels with you?");
        // Robolectric only records the intent the chat started, so the contacts screen is built
        // from it by hand.
        MXContactsActivity picker = Robolectric.buildActivity(MXContactsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        CustomContactPickerJobTest.pickFromCompany(picker, "Engineering", "Zhang Wei");
        List<JSONObject> actions = actionsNumber(4);

        assertEquals("travel", actions.get(0).getString("component_id"));
        assertEquals("[\"plane\"]", actions.get(0).getJSONObject("data").getJSONArray("data").toJSONString());
        assertEquals("last_trip", actions.get(1).getString("component_id"));
        assertEquals(4, actions.get(1).getJSONObject("data").getIntValue("data"));
        assertEquals("day", actions.get(2).getString("component_id"));
        // The picked date goes as milliseconds and is turned back into a day in the default time
        // zone.
        assertEquals("2027-03-12", new DateTime(actions.get(2).getJSONObject("data").getLongValue("data")).toString("yyyy-MM-dd"));
        assertEquals("companion", actions.get(3).getString("component_id"));
        // Zhang Wei's id goes as a string inside userIds.
        assertEquals("[\"1001\"]", actions.get(3).getJSONObject("data").getJSONObject("data").getJSONArray("userIds").toJSONString());
    }

    /** The card's actions on the server, once there are this many. */
    private List<JSONObject> actionsNumber(int n) throws InterruptedException {
        // Null until the count is exactly n, so waitFor keeps polling; a count that has already
        // passed n also keeps it waiting.
        return waitFor(() -> CardApis.actions(server).size() == n ? CardApis.actions(server) : null);
    }
}
