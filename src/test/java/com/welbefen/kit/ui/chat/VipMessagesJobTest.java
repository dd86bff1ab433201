package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.internal.im.ConversationVipMessageListActivity;
import com.welbefen.kit.internal.im.ConversationVipSettingActivity;
import com.welbefen.kit.internal.im.GroupSettingsJobTest;

import localserver.ChatApis;
import localserver.ChatExtrasApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ChatDatabase;

/** Job 22: from the group chat's settings, VIP members, a member picked as VIP is held by the server, and his messages fill the messages tab's VIP list, a row each, and the chat's VIP bar. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipMessagesJobTest extends SignedInWithPush {
    @Test
    public void vipPickedFromTheChatsSettingsFillsTheVipList() throws Exception {
        ChatApis.sendAs(server, 1001, 502, "Booth plan attached");
        ChatApis.sendAs(server, 1003, 502, "Slides are in the drive");
        // The group's chat, its settings button, then VIP members: no VIPs yet. The chat is left (its back
        // button) once its settings are open, before the VIP is picked: an open chat stays the app's selected
        // one, whose unread count each refresh of the chat list clears (ChatController.refreshChatList, a
        // second after its last call; the app's start work and the settings' avatar refresh call it). Left
        // open, such a clear landing after the VIP save (which writes the 3 unread the chat was opened with)
        // made the messages tab open the chat with none, and so no VIP bar, as the timing went.
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationActivity groupChat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", group)).setup().visible().get();
        waitFor(() -> ((ListView) groupChat.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        groupChat.findViewById(R.id.right_btn_check_person_detail).performClick();
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class,
                waitFor(shadowOf(groupChat)::getNextStartedActivityForResult).intent).setup().visible().get();
        groupChat.findViewById(R.id.title_left_button).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(groupChat);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(groupChat);
        settings.findViewById(R.id.conversating_vip_setting_layout).performClick();
        ConversationVipSettingActivity setting = Robolectric.buildActivity(ConversationVipSettingActivity.class,
                waitFor(shadowOf(settings)::getNextStartedActivityForResult).intent).setup().visible().get();
        ListView vips = setting.findViewById(R.id.contact_list);
        assertEquals(0, vips.getAdapter().getCount());
        // Its add button opens the member picker, where Zhang Wei (1001) is picked.
        setting.findViewById(R.id.right_btn_new_public_account).performClick();
        GroupSettingsJobTest.pick(shadowOf(setting), "Zhang Wei", true);
        waitFor(() -> ChatExtrasApis.vips(server, 1002, 502).contains(1001));
        waitFor(() -> "1001".equals(ChatDatabase.getInstance(app).getConversation(502, 1002).getVip_ids()));
        assertTrue(DealLaterJobTest.shows(vips.getAdapter().getView(0, null, vips), "Zhang Wei"));

        // The messages tab's VIP entry lists both of his messages on the phone's screen, one row each.
        MXChatActivity tab = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        tab.findViewById(R.id.rv_attention).performClick();
        MXChatVIPActivity vipList = Robolectric.buildActivity(MXChatVIPActivity.class, shadowOf(tab).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = vipList.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        assertEquals(true, DealLaterJobTest.shows(first, "Booth plan attached") || DealLaterJobTest.shows(second, "Booth plan attached"));
        assertEquals(true, DealLaterJobTest.shows(first, "Launch date moved to Friday") || DealLaterJobTest.shows(second, "Launch date moved to Friday"));
        assertTrue(second.getBottom() <= rows.getHeight());

        // The group's chat opened from the messages tab, its page holding his messages, shows the VIP bar, whose
        // list holds his two and not Wang Fang's, and brings the chat back at the row tapped.
        ConversationActivity chat = openFromTab(tab, "Launch team", "Slides are in the drive");
        View bar = chat.findViewById(R.id.vip_message_btn);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        ConversationVipMessageListActivity vipMessages = Robolectric.buildActivity(ConversationVipMessageListActivity.class,
                waitFor(shadowOf(chat)::getNextStartedActivityForResult).intent).setup().visible().get();
        ListView list = vipMessages.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(DealLaterJobTest.shows(list.getAdapter().getView(0, null, list), "Booth plan attached"));
        assertTrue(DealLaterJobTest.shows(list.getAdapter().getView(1, null, list), "Launch date moved to Friday"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(vipMessages).getResultCode(), shadowOf(vipMessages).getResultIntent());
        ListView messages = chat.findViewById(R.id.listview);
        waitFor(() -> "Launch date moved to Friday".equals(((ConversationMessage) messages.getAdapter().getItem(0)).getBody_text()));
        // A one-to-one chat shows no bar.
        MXChatActivity tabAgain = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        assertEquals(View.GONE, openFromTab(tabAgain, "Wang Fang", "Welcome to the sales team").findViewById(R.id.vip_message_btn).getVisibility());

        // The group's chat left, read to its end; Wang Fang's two messages pushed to the user then fill its page
        // of unread messages, which holds no VIP message: no bar.
        waitForPush();
        chat.findViewById(R.id.title_left_button).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(chat);
        ChatApis.sendAs(server, 1003, 502, "Venue confirmed");
        ChatApis.sendAs(server, 1003, 502, "Printing the flyers");
        MXChatActivity tabLater = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        ConversationActivity reopened = openFromTab(tabLater, "Launch team", "Printing the flyers");
        assertEquals(2, reopened.getIntent().getIntExtra("conversation_unread", 0));
        assertEquals(View.GONE, reopened.findViewById(R.id.vip_message_btn).getVisibility());
    }

    /** The chat the messages tab opens from its row with this name, once the row shows these last words and the page has loaded. */
    private static ConversationActivity openFromTab(MXChatActivity tab, String name, String last) throws Exception {
        ListView list = tab.findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> ConversationListJobTest.rowShowing(list, last));
        int row = ReadAndReplyJobTest.rowOf(list, name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(tab).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        return chat;
    }
}
