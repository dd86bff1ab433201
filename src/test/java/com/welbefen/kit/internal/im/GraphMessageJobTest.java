package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.contact.GraphGroupConversationActivity;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.MessageForwardJobTest;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.ChatApis;
import localserver.GraphApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;
import unnamed.MessageGraphCache;

/**
 * Graphs: a link's graph made by the kit's MXAPI.createGraph, with the group made about it, which
 * the graph's group list shows beside the user's groups; a cloud file of Li Na's drive shared to
 * her group from her other client as a graph message, opened from the chat: its page, and its
 * graph with her access as the server gives it.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GraphMessageJobTest extends SignedIn {
    @Test
    public void graphsAreMadeAndOpened() throws Exception {
        long sent = GraphApis.shareAs(server, 1002, 502, 5002).getLongValue("id");
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().get();
        ConversationGraph link = new ConversationGraph();
        link.setTitle("Launch plan");
        link.setUrl("http://plans.example/launch");
        link.setDescription("What ships on Friday");
        AtomicReference<String> answer = new AtomicReference<>();
        MXAPI.getInstance(chats).createGraph(chats, link, new String[] {"10001"}, new MXJsonCallBack.SimpleJsonCallback() {
            @Override
            public void onResult(String result) {
                answer.set(result);
            }

            @Override
            public void onFail(MXError error) {
                answer.set("failed: " + error.getMessage());
            }
        });
        JSONObject graph = JSON.parseObject(waitFor(answer::get));
        assertEquals("Launch plan", graph.getString("title"));
        assertEquals(graph.getIntValue("id"), GraphApis.links(server).get(0).getIntValue("id"));

        // The graph's groups: the one made about it, then the groups the user saved to her contacts (Launch team, saved from its settings).
        ConversationSettingActivity settings = GroupSettingsJobTest.openSettings(502);
        GroupSettingsJobTest.tap(settings.findViewById(R.id.conversatin_add_contact_check));
        waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002).getState() > 1);
        GraphGroupConversationActivity groups = Robolectric.buildActivity(GraphGroupConversationActivity.class,
                new Intent(app, GraphGroupConversationActivity.class).putExtra(GraphGroupConversationActivity.INTENT_GRAPH_ID, graph.getIntValue("id")))
                .setup().visible().get();
        ListView list = groups.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(DealLaterJobTest.shows(list.getAdapter().getView(0, null, list), "Launch plan"));
        assertTrue(DealLaterJobTest.shows(list.getAdapter().getView(1, null, list), "Launch team"));

        // Li Na's desktop shared Budget 2026.xlsx of her drive to the Launch team as a graph message; she opens it in the chat.
        Conversation launch = ChatDatabase.getInstance(app).getConversation(502, 1002);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", launch)).setup().visible().get();
        ListView rows = chat.findViewById(R.id.listview);
        View row = waitFor(() -> shown(rows, "Budget 2026.xlsx"));
        assertTrue(DealLaterJobTest.shows(row, "Budget 2026.xlsx"));

        // A tap opens the file's page, and the file's graph comes from the server with her access: she may edit it.
        shown(rows, "Budget 2026.xlsx").findViewById(R.id.file_click_area).performClick();
        Intent page = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MXWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("MXKIT_WEB_LAUNCH_URL").contains("/pan/files/5002/"));
        ConversationMessage message = ChatDatabase.getInstance(app).queryMessage(String.valueOf(sent), "1002");
        waitFor(() -> {
            List<MXChatGraphUserAuth> auths = MessageGraphCache.getInstance().resolveMessageGraph(message).getUserAuths();
            return auths != null && auths.size() == 1 && auths.get(0).getUserId() == 1002 && auths.get(0).getAuth() == 2;
        });

        // As its owner she lets the group edit it, from the access line of its row.
        chat.runOnUiThread(() -> ((android.widget.BaseAdapter) rows.getAdapter()).notifyDataSetChanged());
        View access = waitFor(() -> {
            View r = shown(rows, "Budget 2026.xlsx");
            return r != null && r.findViewById(R.id.mx_graph_des_operation_icon).isShown() ? r.findViewById(R.id.mx_graph_des_body_layout) : null;
        });
        access.performClick();
        android.widget.PopupWindow popup = waitFor(() -> shadowOf(app).getLatestPopupWindow());
        popup.getContentView().findViewById(R.id.mx_chat_graph_auth_des_can_edit).performClick();
        waitFor(() -> {
            MXChatMessageGraph file = MessageGraphCache.getInstance().resolveMessageGraph(message);
            return file.getBody() != null && file.getBody().getAuth() != null && file.getBody().getAuth().getEdit_conversation_ids() != null
                    && file.getBody().getAuth().getEdit_conversation_ids().contains(502);
        });

        // Forwarded to Wang Fang from its options: she receives it as a graph message of the same file.
        DealLaterJobTest.longClick(shown(rows, "Budget 2026.xlsx"), "Budget 2026.xlsx");
        DealLaterJobTest.click(waitFor(ShadowDialog::getLatestDialog).getWindow().getDecorView(), app.getString(R.string.mx_ask_forward_conversation_message));
        MessageForwardJobTest.forwardTo(waitFor(() -> shadowOf(chat).getNextStartedActivity()), "Wang Fang");
        waitFor(() -> ChatApis.messages(server).stream().anyMatch(m -> m.getLongValue("conversation_id") == 501
                && "graph_message".equals(m.getString("message_type")) && m.containsKey("graph") && "5002".equals(m.getJSONObject("graph").getString("source_id"))));
    }

    /** The list's row on screen showing this text, or null. */
    private static View shown(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (DealLaterJobTest.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
