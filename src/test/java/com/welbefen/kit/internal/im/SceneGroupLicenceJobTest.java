package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.chat.MXChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import unnamed.ChatDatabase;

/**
 * Job 24: scene groups, their templates and robots, and the group agency stand behind the
 * unlicensed scene_group and group_agent: the management of the owner's group offers neither the
 * upgrade to a scene group nor the quick plugins.
 */
public class SceneGroupLicenceJobTest extends SignedIn {
    @Test
    public void groupOffersNoSceneEntries() throws Exception {
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class, new Intent(app, ConversationSettingActivity.class)
                .putExtra("setting_org_conversation", group).putExtra("setting_vip_peoples", new ArrayList<>())).setup().visible().get();
        settings.findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement).performClick();
        ConversationManagementActivity management = Robolectric.buildActivity(ConversationManagementActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        assertEquals(View.GONE, management.findViewById(R.id.conversatin_escalate_layout).getVisibility());
        assertEquals(View.GONE, management.findViewById(R.id.conversation_quick_plugin_layout).getVisibility());
    }
}
