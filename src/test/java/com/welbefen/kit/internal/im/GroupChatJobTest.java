package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.ArrayList;
import java.util.Collections;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ChatDatabase;

/** Group chat: from a one-to-one chat's settings a colleague is added, which makes a group of the three on the server and opens it; the group is then renamed. */
public class GroupChatJobTest extends SignedIn {

    @Test
    public void addingAColleagueMakesAGroupThatIsRenamed() throws Exception {
        // The settings as the chat's title button opens them, for the conversation the login synced.
        Conversation oneToOne = waitFor(() -> ChatDatabase.getInstance(app).queryConversationByGraph(1003, 1002, null, false));
        Intent open = new Intent(app, ConversationSettingActivity.class).putExtra("setting_org_conversation", oneToOne)
                .putExtra("setting_vip_peoples", new ArrayList<ContactPeople>());
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class, open).setup().visible().get();

        // The "+" of the member grid opens the contact picker, which returns Zhang Wei (1001).
        GridView members = settings.findViewById(R.id.mx_gridview);
        View add = waitFor(() -> {
            for (int i = 0; i < members.getAdapter().getCount(); i++) {
                if (members.getAdapter().getItemViewType(i) == 1) {
                    return members.getAdapter().getView(i, null, members).findViewById(R.id.person_add_btn);
                }
            }
            return null;
        });
        add.performClick();
        ShadowActivity shadow = shadowOf(settings);
        ShadowActivity.IntentForResult picker = waitFor(shadow::getNextStartedActivityForResult);
        WBPersonPO zhangWei = new WBPersonPO();
        zhangWei.setId(1001);
        ContactsResult picked = new ContactsResult();
        picked.setPersonResult(Collections.singletonList(zhangWei));
        picked.setDepartmentResult(new ArrayList<>());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked));

        JSONObject group = waitFor(() -> ChatApis.conversations(server).stream()
                .filter(c -> c.getBooleanValue("is_multi_user") && c.getLongValue("id") != 502).findFirst().orElse(null));
        assertEquals("[1003,1002,1001]", group.getJSONArray("user_ids").toJSONString());
        Intent opened = waitFor(() -> { // the chat of the new group (other screens the settings start are passed by)
            Intent next = shadow.getNextStartedActivity();
            return next != null && next.hasExtra("conversation_object") ? next : null;
        });
        Conversation shown = (Conversation) opened.getSerializableExtra("conversation_object");
        assertEquals(group.getIntValue("id"), shown.getConversation_id());

        // The group's name, from its settings.
        Intent rename = new Intent(app, ConversationSettingChangeNameActivity.class).putExtra("Conversation_id", shown.getConversation_id());
        ConversationSettingChangeNameActivity name = Robolectric.buildActivity(ConversationSettingChangeNameActivity.class, rename).setup().get();
        ((EditText) name.findViewById(R.id.changed_name)).setText("Sales launch");
        name.findViewById(R.id.title_right_button).performClick();
        assertNotNull(waitFor(() -> "Sales launch".equals(group.getString("name")) ? group : null));
    }
}
