/*
 * Takes a group owner through the management screen reached from group 502's settings. The steps
 * are two rule switches, adding an admin, banning one member and then everyone, and transferring
 * ownership. Each change is checked against the server's record of the group, not the screen. The
 * banned-post screen is built from the intent the management screen starts, and the transfer comes
 * last, after which the management screen finishes.
 */
package com.welbefen.kit.internal.im;

import static com.welbefen.kit.internal.im.GroupSettingsJobTest.gridButton;
import static com.welbefen.kit.internal.im.GroupSettingsJobTest.pick;
import static com.welbefen.kit.internal.im.GroupSettingsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 15, a group's management as its owner: invitations confirmed by admins, renaming by admins only, a member made admin, bans, the group handed over. */
public class GroupManagementJobTest extends SignedIn {

    @Test
    public void ownerSetsRulesAdminsBansAndHandsOver() throws Exception {
        ConversationSettingActivity settings = GroupSettingsJobTest.openSettings(502);
        // The server's record of group 502; the waits below read this same object repeatedly, so
        // they see the changes the server makes to it.
        JSONObject held = ChatApis.conversations(server).stream().filter(c -> c.getIntValue("id") == 502).findFirst().get();
        settings.findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement).performClick();
        // The management screen is opened for a result from the settings screen and built here
        // from that intent.
        ConversationManagementActivity management = Robolectric.buildActivity(ConversationManagementActivity.class,
                waitFor(shadowOf(settings)::getNextStartedActivityForResult).intent).setup().visible().get();
        ShadowActivity shadow = shadowOf(management);

        tap(management.findViewById(R.id.conversatin_invite_check));
        // Each switch tap is verified only by polling the server field it should set.
        waitFor(() -> held.getBooleanValue("invite_confirm"));
        tap(management.findViewById(R.id.conversatin_name_modify));
        waitFor(() -> held.getBooleanValue("only_admin_change_name"));

        // Zhang Wei (1001) made an admin from the admin grid's "+".
        GridView admins = management.findViewById(R.id.gv_admin);
        // The admin grid's entry of view type 1 holds the add button, and it is polled until the
        // grid shows it.
        waitFor(() -> gridButton(admins, 1, R.id.person_add_btn)).performClick();
        pick(shadow, "Zhang Wei", true);
        waitFor(() -> held.getJSONArray("group_chat_admin_ids").contains(1001));

        // Bans: Wang Fang (1003) may no longer post, then nobody may.
        management.findViewById(R.id.conversation_admin_banned_post).performClick();
        ConversationBannedPostActivity bans = Robolectric.buildActivity(ConversationBannedPostActivity.class,
                waitFor(shadow::getNextStartedActivityForResult).intent).setup().visible().get();
        bans.findViewById(R.id.tvAdd).performClick();
        pick(shadowOf(bans), "Wang Fang", true);
        // The key is awaited before the list is read, because the field is absent until a ban is
        // saved; the list must then hold user 1003 alone.
        waitFor(() -> held.containsKey("prohibited_user_ids"));
        assertEquals("[1003]", held.getJSONArray("prohibited_user_ids").toJSONString());
        tap(bans.findViewById(R.id.allBannedSwitch));
        waitFor(() -> held.getBooleanValue("prohibited"));

        // The group handed over to Zhang Wei, after a confirmation.
        management.findViewById(R.id.conversatin_admin_right_transfer).performClick();
        pick(shadow, "Zhang Wei", false);
        waitFor(() -> held.getIntValue("creator_id") == 1001);
        // After the transfer the admin list holds only the new owner, user 1001.
        assertEquals("[1001]", held.getJSONArray("group_chat_admin_ids").toJSONString());
        // The management screen finishes once ownership has moved.
        waitFor(management::isFinishing);
    }
}
