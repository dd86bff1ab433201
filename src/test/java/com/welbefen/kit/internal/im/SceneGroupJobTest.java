package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.EscalateSceneChatDetailActivity;
import com.welbefen.kit.ui.chat.MXChatQuickPluginActivity;
import com.welbefen.kit.ui.chat.MXChatRobotListActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import localserver.ChatApis;
import localserver.SceneGroupApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ChatDatabase;

/**
 * Job 24: scene groups stand behind the unlicensed scene_group (and the group's cloud space behind
 * cloud_doc): the owner's group management offers neither, and keeps the scene settings the server
 * gives. Behind the check, the screens the entries open: the group escalated to a template, its
 * quick bar's apps and the bar turned off, its robots, one of them turned off.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SceneGroupJobTest extends SignedIn {
    @Test
    public void groupEscalatedToATemplateGetsItsAppsAndRobots() throws Exception {
        ConversationSettingActivity settings = GroupSettingsJobTest.openSettings(502);
        settings.findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement).performClick();
        ConversationManagementActivity management = Robolectric.buildActivity(ConversationManagementActivity.class,
                waitFor(shadowOf(settings)::getNextStartedActivityForResult).intent).setup().visible().get();
        assertEquals(View.GONE, management.findViewById(R.id.conversatin_escalate_layout).getVisibility());
        assertEquals(View.GONE, management.findViewById(R.id.conversation_quick_plugin_layout).getVisibility());
        assertEquals(View.GONE, management.findViewById(R.id.conversation_group_space_control_layout).getVisibility());
        // The group's scene settings, asked for silently, are kept with the conversation.
        waitFor(() -> {
            String config = ChatDatabase.getInstance(app).getConversation(502, 1002).getConv_scene_configJSON();
            return config != null && config.contains("is_dis_quickbar");
        });

        // The templates the escalate row opens: the regular one left out, a template picked, its details, the upgrade confirmed.
        ConversationEscalateActivity.start(management, 502, 1002);
        ShadowActivity.IntentForResult toTemplates = waitFor(shadowOf(management)::getNextStartedActivityForResult);
        ConversationEscalateActivity templates = Robolectric.buildActivity(ConversationEscalateActivity.class, toTemplates.intent).setup().visible().get();
        RecyclerView grid = templates.findViewById(R.id.mx_chat_template_list_view);
        waitFor(() -> grid.getChildCount() == 2);
        assertTrue(DealLaterJobTest.shows(grid.getChildAt(0), "Project team") && DealLaterJobTest.shows(grid.getChildAt(1), "Customer care"));
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult toDetail = waitFor(shadowOf(templates)::getNextStartedActivityForResult);
        EscalateSceneChatDetailActivity detail = Robolectric.buildActivity(EscalateSceneChatDetailActivity.class, toDetail.intent).setup().visible().get();
        RecyclerView explains = detail.findViewById(R.id.mx_scene_detail_list);
        waitFor(() -> explains.getChildCount() == 2);
        detail.findViewById(R.id.mx_scene_group_chat_btn).performClick();
        waitFor(ShadowDialog::getLatestDialog).findViewById(R.id.dialog_ok).performClick();
        JSONObject held = ChatApis.conversations(server).stream().filter(c -> c.getIntValue("id") == 502).findFirst().get();
        waitFor(detail::isFinishing);
        assertEquals("Project team", held.getJSONObject("conv_scene_config").getString("conv_scene_template_name"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(templates).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(templates.isFinishing());
        Conversation scene = waitFor(() -> {
            Conversation c = ChatDatabase.getInstance(app).getConversation(502, 1002);
            return c.getConv_scene_configJSON() != null && c.getConv_scene_configJSON().contains("Project team") ? c : null;
        });

        // The quick bar the chat's bar opens: the template's two apps added, the third to add; Edit, then the bar turned off.
        MXChatQuickPluginActivity.start(settings, scene, true);
        MXChatQuickPluginActivity bar = Robolectric.buildActivity(MXChatQuickPluginActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        // (The bar cuts a name longer than four letters to three.)
        android.view.ViewGroup added = bar.findViewById(R.id.mx_quick_plugin_add_list_layout);
        waitFor(() -> added.getChildCount() == 3 && DealLaterJobTest.shows(added.getChildAt(0), "Lib...")
                && DealLaterJobTest.shows(bar.findViewById(R.id.mx_quick_plugin_no_add_list), "Notices"));
        MXChatQuickAppEditActivity.launch(bar, scene, true);
        MXChatQuickAppEditActivity edit = Robolectric.buildActivity(MXChatQuickAppEditActivity.class,
                waitFor(shadowOf(bar)::getNextStartedActivityForResult).intent).setup().visible().get();
        waitFor(() -> ((RecyclerView) edit.findViewById(R.id.mx_quick_app_add_recycle_view)).getChildCount() == 2);
        edit.findViewById(R.id.mx_quick_app_close_btn).performClick();
        waitFor(ShadowDialog::getLatestDialog).findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> !held.getJSONObject("conv_scene_config").getBooleanValue("is_dis_quickbar"));
        waitFor(edit::isFinishing);

        // The group's robots: the built-in helper with its skills, the build watcher turned off.
        MXChatRobotListActivity.start(settings, 502);
        MXChatRobotListActivity robots = Robolectric.buildActivity(MXChatRobotListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> DealLaterJobTest.shows(robots.findViewById(R.id.mx_chat_robot_skill_layout), "Meeting notes"));
        RecyclerView custom = robots.findViewById(R.id.mx_custom_robot_layout);
        waitFor(() -> custom.getChildCount() == 1 && DealLaterJobTest.shows(custom.getChildAt(0), "Build watcher"));
        GroupSettingsJobTest.tap(custom.getChildAt(0).findViewById(R.id.mx_chat_custom_robot_switch_view));
        waitFor(() -> !SceneGroupApis.robotsOf(server, 502).getBooleanValue("22"));
        assertTrue(SceneGroupApis.robotsOf(server, 502).getBooleanValue("21"));

        // The built-in helper, were it to ask first: turning it off and cancelling leaves it on, and it still turns off after.
        ReflectionHelpers.<MXChatRobot>getField(robots, "inlayRobot").setContain_tpl(1);
        MXThemeSwitch helper = robots.findViewById(R.id.mx_chat_inlay_robot_switch_view);
        GroupSettingsJobTest.tap(helper);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null).findViewById(R.id.dialog_cancel).performClick();
        assertTrue(helper.isChecked());
        GroupSettingsJobTest.tap(helper);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null).findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> !SceneGroupApis.robotsOf(server, 502).getBooleanValue("21"));
    }
}
