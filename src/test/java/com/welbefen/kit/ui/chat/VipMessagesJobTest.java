package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationVipSettingActivity;

import java.util.ArrayList;

import localserver.ChatApis;
import localserver.ChatExtrasApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ChatDatabase;

/** Job 22: a group member picked as VIP in the group's VIP setting is held by the server, and his messages fill the VIP list, a row each. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipMessagesJobTest extends SignedIn {
    @Test
    public void vipPickedInAGroupFillsTheVipList() throws Exception {
        ChatApis.sendAs(server, 1001, 502, "Booth plan attached");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        // The extras the group's settings screen gives the VIP setting, with no VIPs yet.
        Intent intent = new Intent(app, ConversationVipSettingActivity.class)
                .putExtra(ConversationVipSettingActivity.KEY_CONVERSATION, group)
                .putExtra(ConversationVipSettingActivity.KEY_VIP_DATA, new ArrayList<ContactPeople>())
                .putExtra(ConversationVipSettingActivity.KEY_ORG_VIP_DATA, new ArrayList<ContactPeople>())
                .putStringArrayListExtra(ConversationVipSettingActivity.KEY_ORG_VIP_ID, new ArrayList<String>());
        ConversationVipSettingActivity setting = Robolectric.buildActivity(ConversationVipSettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.vip_contact_add_member_tv).performClick();
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        // The member picker answers with the people chosen: Zhang Wei (1001).
        ContactPeople zhang = new ContactPeople(IContact.ContactType.PEOPLE);
        zhang.setPerson_id(1001);
        zhang.setPerson_name("Zhang Wei");
        ArrayList<ContactPeople> chosen = new ArrayList<>();
        chosen.add(zhang);
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("conversation_people_result", chosen));
        waitFor(() -> ChatExtrasApis.vips(server, 1002, 502).contains(1001));
        assertEquals("1001", waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002).getVip_ids()));

        MXChatVIPActivity vipList = Robolectric.buildActivity(MXChatVIPActivity.class, new Intent(app, MXChatVIPActivity.class)).setup().visible().get();
        RecyclerView rows = vipList.findViewById(R.id.mRecyclerView);
        // Both of his messages show on the phone's screen, one row each.
        waitFor(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        assertEquals(true, DealLaterJobTest.shows(first, "Booth plan attached") || DealLaterJobTest.shows(second, "Booth plan attached"));
        assertEquals(true, DealLaterJobTest.shows(first, "Launch date moved to Friday") || DealLaterJobTest.shows(second, "Launch date moved to Friday"));
        assertTrue(second.getBottom() <= rows.getHeight());
    }
}
