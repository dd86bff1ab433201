package com.welbefen.kit.internal.common.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 48: the unified search, from the messages tab's search button, shows the synced messages that
 * hold the word under "Chat history"; a tap opens the chat with the message.
 */
public class CommonSearchJobTest extends SignedIn {
    @Test
    public void aWordFindsTheMessagesHoldingIt() throws Exception {
        ChatApis.sendAs(server, 1001, 502, "Sales review moved to Friday");
        // The messages tab, with the Intent ClientTabActivity gives its "chat" tab.
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        waitFor(() -> OneToOneChatJobTest.rowShowing(chats.findViewById(R.id.lv_mx_tab_chat), "Sales review moved to Friday"));
        chats.findViewById(R.id.search_btn).performClick();
        CommonSearchActivity search = Robolectric.buildActivity(CommonSearchActivity.class, shadowOf(chats).getNextStartedActivity()).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("sales");

        View history = waitFor(() -> section(search.findViewById(R.id.viewResultContent), app.getString(R.string.mx_common_search_conversation_msg_tip)));
        assertEquals(Arrays.asList("Launch team: Sales review moved to Friday", "Wang Fang: ...to the sales team"), rows(history));

        ((ViewGroup) history.findViewById(R.id.search_result_container)).getChildAt(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().visible().get();
        waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Sales review moved to Friday"));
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
