package com.welbefen.kit.internal.im.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ChatDatabase;

/** Job 20: from a chat's settings, its history is searched: a word finds the synced message it is in, and an empty query shows nothing. */
public class SearchChatHistoryJobTest extends SignedIn {

    @Test
    public void aWordFindsSyncedMessagesAndAnEmptyQueryNone() throws Exception {
        Conversation conversation = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        Intent open = new Intent(app, ConversationSettingActivity.class).putExtra("setting_org_conversation", conversation)
                .putExtra("setting_vip_peoples", new ArrayList<ContactPeople>());
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class, open).setup().visible().get();
        settings.findViewById(R.id.conversation_search_chat_record_layout).performClick();
        ConversationSearchChatRecordActivity search = Robolectric.buildActivity(ConversationSearchChatRecordActivity.class,
                waitFor(shadowOf(settings)::getNextStartedActivity)).setup().visible().get();
        EditText query = waitFor(() -> search.findViewById(R.id.search_edit));
        RecyclerView found = search.findViewById(R.id.recycler_view);

        query.setText("sales");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search waits for typing to pause
        ConversationRecordAllAdapter adapter = (ConversationRecordAllAdapter) found.getAdapter();
        waitFor(() -> adapter.getData().size() == 1);
        assertEquals("Welcome to the sales team", adapter.getData().get(0).getBody_text());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the list out
        assertTrue(DealLaterJobTest.shows(found, "to the sales team")); // the row cuts the text before the word

        query.setText("");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search waits for typing to pause
        waitFor(() -> adapter.getData().isEmpty());
    }
}
