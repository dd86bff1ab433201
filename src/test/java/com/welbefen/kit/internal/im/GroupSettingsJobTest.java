package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import localserver.ChatApis;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/** Job 15, a group's settings as its owner: the announcement, mute, sticky, the group's QR code, his remark for it, all members and their search, removing a member, breaking the group up. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupSettingsJobTest extends SignedIn {

    @Test
    public void ownerSetsAnnouncementMuteStickyAndShowsQrCode() throws Exception {
        ConversationSettingActivity settings = openSettings(502);
        JSONObject held = ChatApis.conversations(server).stream().filter(c -> c.getIntValue("id") == 502).findFirst().get();
        ShadowActivity shadow = shadowOf(settings);

        // The announcement: its row opens the editor, which publishes the text after a confirmation.
        settings.findViewById(R.id.rl_mx_conversation_messagae_setting_announce).performClick();
        ConversationAnnounceActivity announce = Robolectric.buildActivity(ConversationAnnounceActivity.class,
                waitFor(shadow::getNextStartedActivityForResult).intent).setup().visible().get();
        ((EditText) waitFor(() -> announce.findViewById(R.id.et_mx_conversation_announce_content).isShown()
                ? announce.findViewById(R.id.et_mx_conversation_announce_content) : null)).setText("Stand-up at nine");
        announce.findViewById(R.id.title_right_button).performClick();
        waitFor(ShadowDialog::getLatestDialog).findViewById(R.id.dialog_ok).performClick();
        JSONObject notice = waitFor(() -> held.getJSONObject("notice"));
        assertEquals("Stand-up at nine", notice.getString("body"));
        assertEquals("notice_message", ChatApis.messages(server).get(ChatApis.messages(server).size() - 1).getString("message_type"));
        assertTrue(waitFor(announce::isFinishing));

        // Mute: a touch on the switch turns the group's notifications off for this user.
        tap(settings.findViewById(R.id.conversatin_notify_check));
        waitFor(() -> held.containsKey("muted_by") && held.getJSONArray("muted_by").contains(1002));
        waitFor(() -> !ChatDatabase.getInstance(app).getConversation(502, 1002).isNotify());

        // Sticky: the group goes to the top of this user's list.
        tap(settings.findViewById(R.id.conversatin_top_check));
        waitFor(() -> held.containsKey("sticky_by") && held.getJSONArray("sticky_by").contains(1002));
        // A second touch takes it off the top again.
        tap(settings.findViewById(R.id.conversatin_top_check));
        waitFor(() -> !held.getJSONArray("sticky_by").contains(1002));

        // The group's QR code shows.
        settings.findViewById(R.id.conversatin_qrcode_layout).performClick();
        ConversationSettingQRCodeActivity qr = Robolectric.buildActivity(ConversationSettingQRCodeActivity.class,
                waitFor(shadow::getNextStartedActivity)).setup().visible().get();
        assertNotNull(waitFor(() -> ((ImageView) qr.findViewById(R.id.conversation_qr_image)).getDrawable()));

        // The group's remark, for this user only: saved on the server, shown in the settings and on the messages tab.
        settings.findViewById(R.id.ll_group_remark).performClick();
        ShadowActivity.IntentForResult toRemark = waitFor(shadow::getNextStartedActivityForResult);
        ConversationSettingChangeGroupRemarkActivity remark = Robolectric.buildActivity(ConversationSettingChangeGroupRemarkActivity.class,
                toRemark.intent).setup().visible().get();
        ((EditText) remark.findViewById(R.id.changed_name)).setText("Launch crew");
        remark.findViewById(R.id.title_right_button).performClick();
        waitFor(remark::isFinishing);
        shadow.receiveResult(toRemark.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("Launch crew", held.getJSONObject("remarks").getString("1002"));
        assertEquals("Launch crew", ((TextView) settings.findViewById(R.id.tv_group_remark)).getText().toString());
        ListView chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get()
                .findViewById(R.id.lv_mx_tab_chat);
        waitFor(() -> OneToOneChatJobTest.rowShowing(chats, "Launch crew"));

        // All members: the three, and the owner's button to add more.
        settings.findViewById(R.id.conversatin_alluser_layout).performClick();
        ConversationSettingAllUserActivity all = Robolectric.buildActivity(ConversationSettingAllUserActivity.class,
                waitFor(shadow::getNextStartedActivityForResult).intent).setup().visible().get();
        ListView people = all.findViewById(R.id.contact_list);
        waitFor(() -> people.getChildCount() >= 3);
        assertEquals("All members (3)", ((TextView) all.findViewById(R.id.title_name)).getText().toString());
        assertTrue(DealLaterJobTest.shows(people, "Li Na") && DealLaterJobTest.shows(people, "Zhang Wei") && DealLaterJobTest.shows(people, "Wang Fang"));
        assertTrue(all.findViewById(R.id.right_btn_new_public_account).isShown());

        // Searching the members: the box and Cancel stand above the list; a name finds its member, one nobody has says so.
        all.findViewById(R.id.mx_search_btn).performClick();
        ConversationPersonSearchActivity search = Robolectric.buildActivity(ConversationPersonSearchActivity.class,
                waitFor(shadowOf(all)::getNextStartedActivityForResult).intent).setup().visible().get();
        EditText name = search.findViewById(R.id.search_input);
        ListView found = search.findViewById(R.id.contact_list);
        name.setText("Wang");
        waitFor(() -> found.getChildCount() == 1 && DealLaterJobTest.shows(found, "Wang Fang"));
        int[] box = new int[2];
        int[] list = new int[2];
        name.getLocationOnScreen(box);
        found.getLocationOnScreen(list);
        assertTrue(box[1] + name.getHeight() <= list[1]);
        TextView cancel = search.findViewById(R.id.title_left_button);
        assertEquals(app.getString(R.string.mx_cancel), cancel.getText().toString());
        name.setText("Nobody Xyz");
        View none = search.findViewById(R.id.nodata);
        waitFor(none::isShown);
        assertTrue(DealLaterJobTest.shows(none, app.getString(R.string.mx_search_no_result_tip)));
        cancel.performClick();
        assertTrue(search.isFinishing());

        // Removing a member: the grid's "-" opens the member picker; Wang Fang (1003) is picked and confirmed.
        GridView members = settings.findViewById(R.id.mx_gridview);
        waitFor(() -> gridButton(members, 2, R.id.person_delete_btn)).performClick();
        pick(shadow, "Wang Fang", true);
        waitFor(() -> !held.getJSONArray("user_ids").contains(1003));
        assertEquals("[1002,1001]", held.getJSONArray("user_ids").toJSONString());

        // Breaking the group up, from its management screen.
        settings.findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement).performClick();
        ConversationManagementActivity management = Robolectric.buildActivity(ConversationManagementActivity.class,
                waitFor(shadow::getNextStartedActivityForResult).intent).setup().visible().get();
        management.findViewById(R.id.conversatin_admin_dissolve_group).performClick();
        waitFor(ShadowDialog::getLatestDialog).findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> ChatApis.conversations(server).stream().noneMatch(c -> c.getIntValue("id") == 502));
        waitFor(management::isFinishing);
        assertNull(ChatDatabase.getInstance(app).getConversation(502, 1002));
    }

    /** The settings of the conversation, as its chat's title button opens them. */
    public static ConversationSettingActivity openSettings(int id) throws Exception {
        Conversation group = waitFor(() -> ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).getConversation(id, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("conversation_object", group)).setup().visible().get();
        waitFor(() -> ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        return Robolectric.buildActivity(ConversationSettingActivity.class,
                waitFor(shadowOf(chat)::getNextStartedActivityForResult).intent).setup().visible().get();
    }

    /** A finger's tap on the view: down, then up. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The button of the member grid's cell of this type (1 add, 2 remove). */
    static View gridButton(GridView grid, int type, int button) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == type) {
                return grid.getAdapter().getView(i, null, grid).findViewById(button);
            }
        }
        return null;
    }

    /** In the member picker the parent opened for a result, clicks the member of this name (and OK, when several may be picked) and confirms; the picker's result goes back to the parent. */
    public static void pick(ShadowActivity parent, String name, boolean several) throws Exception {
        ShadowActivity.IntentForResult opened = waitFor(parent::getNextStartedActivityForResult);
        ConversationAtPersonActivity picker = Robolectric.buildActivity(ConversationAtPersonActivity.class, opened.intent).setup().visible().get();
        ListView list = picker.findViewById(R.id.contact_list);
        int row = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (DealLaterJobTest.shows(list.getAdapter().getView(i, null, list), name)) {
                    return i;
                }
            }
            return null;
        });
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // On a device finish() parcels the result at once; here it stays the picker's shared list, which it clears after.
        ArrayList<ContactPeople> chosen = new ArrayList<>(ConversationAtPersonActivity.selectedPeople);
        if (several) {
            picker.findViewById(R.id.btn_ok).performClick();
        }
        waitFor(() -> picker.isFinishing() || ShadowDialog.getLatestDialog() != before);
        if (!picker.isFinishing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        }
        Intent result = shadowOf(picker).getResultIntent();
        if (several) {
            result.putExtra("conversation_people_result", chosen);
        }
        parent.receiveResult(opened.intent, shadowOf(picker).getResultCode(), result);
    }
}
