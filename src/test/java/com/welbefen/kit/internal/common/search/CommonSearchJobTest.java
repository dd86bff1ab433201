package com.welbefen.kit.internal.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.record.ConversationSearchListActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.ChatApis;
import localserver.TaskApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 48: the unified search, from the messages tab's search button, shows the synced messages that
 * hold the word under "Chat history" (all of them under its "more"); a tap opens the chat with the message. Opened as a web app's
 * "search" action opens it (startCommonSearch), it shows, per search template the server gives after
 * login, what the server finds; a template of a module the organisation is not licensed for shows nothing,
 * nor does one set up after login, which hides none of the others.
 */
public class CommonSearchJobTest extends SignedIn {
    @Test
    public void aWordFindsTheMessagesAndTheServersResults() throws Exception {
        ChatApis.sendAs(server, 1001, 502, "Sales review moved to Friday");
        // The messages tab, with the Intent ClientTabActivity gives its "chat" tab.
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        waitFor(() -> OneToOneChatJobTest.rowShowing(chats.findViewById(R.id.lv_mx_tab_chat), "Sales review moved to Friday"));
        chats.findViewById(R.id.search_btn).performClick();
        CommonSearchActivity search = Robolectric.buildActivity(CommonSearchActivity.class, shadowOf(chats).getNextStartedActivity()).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("sales");

        View history = waitFor(() -> section(search.findViewById(R.id.viewResultContent), app.getString(R.string.mx_common_search_conversation_msg_tip)));
        assertEquals(Arrays.asList("Launch team: Sales review moved to Friday", "Wang Fang: ...to the sales team"), rows(history));
        // "More chat history" lists the chats under a title bar with back (its own match is case-sensitive).
        history.findViewById(R.id.search_more_btn).performClick();
        ConversationSearchListActivity more = Robolectric.buildActivity(ConversationSearchListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().visible().get();
        ListView found = more.findViewById(R.id.list);
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(found, "Wang Fang"));
        // A row shows the matching words under the chat's name, beside its avatar.
        assertEquals("...to the sales team", ((TextView) row.findViewById(R.id.search_result)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.avatar)).getDrawable());
        OneToOneChatJobTest.backOnTop(more.findViewById(R.id.title_left_button), found);

        ((ViewGroup) history.findViewById(R.id.search_result_container)).getChildAt(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().visible().get();
        waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Sales review moved to Friday"));

        waitFor(() -> WBSysUtils.readObj(CommonSearchEngine.KEY_COMMON_SEARCH_TYPES));
        // A template the organisation sets up after the app read the list: the app has no section for it.
        JSONObject contracts = new JSONObject();
        contracts.put("name", "Contracts");
        contracts.put("templateType", "contract");
        TaskApis.templates(server).add(0, contracts);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonSearchActivity.startCommonSearch(host);
        CommonSearchActivity templates = Robolectric.buildActivity(CommonSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) templates.findViewById(R.id.search_input)).setText("sales");

        List<String> shown = waitFor(() -> {
            List<String> titles = new ArrayList<>();
            collect(templates.findViewById(R.id.viewResultContent), titles);
            return titles.isEmpty() ? null : titles;
        });
        assertEquals(Arrays.asList("Sales plan 2027.xlsx", "Sales review meeting"), shown);
    }

    /** The titles of the shown template result rows, in screen order. */
    private static void collect(View view, List<String> titles) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.tv_global_title) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** The shown result section with this label, or null. */
    private static View section(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.search_result_label && ((TextView) view).getText().toString().equals(label)) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = section(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each row of a conversation section as "name: text". */
    private static List<String> rows(View section) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = section.findViewById(R.id.search_result_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.conversation_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.search_result)).getText());
        }
        return rows;
    }
}
