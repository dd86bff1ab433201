package com.welbefen.kit.internal.im.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.internal.im.GroupSettingsJobTest;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import localserver.CardApis;
import localserver.ChatApis;
import localserver.FileApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ChatDatabase;

/**
 * Job 20: from a chat's settings, its history is searched: a word finds the synced message it is in, and an empty query shows
 * nothing, its sender filter lists the chat's members and its date filter a calendar; from a group's settings, each tab lists
 * what was shared in the group: cloud documents and files (with their type icons), pictures, videos, links.
 */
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
        // The sender filter lists the chat's two members under its title bar; the one picked goes back to the search.
        search.findViewById(R.id.user_select_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        ConversationSearchByMember members = Robolectric.buildActivity(ConversationSearchByMember.class, pick.intent).setup().visible().get();
        ListView people = members.findViewById(R.id.contact_list);
        assertEquals(2, people.getCount() - people.getFooterViewsCount());
        OneToOneChatJobTest.backOnTop(members.findViewById(R.id.title_left_button), people);
        View wang = OneToOneChatJobTest.rowShowing(people, "Wang Fang");
        people.performItemClick(wang, 1, 1);
        assertEquals(1003, shadowOf(members).getResultIntent().getIntExtra(ConversationSearchByMember.USER_ID_EXTRA_KEY, 0));
        // The date filter's calendar, under its title bar.
        search.findViewById(R.id.date_select_view).performClick();
        ConversationSearchByDate dates = Robolectric.buildActivity(ConversationSearchByDate.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().visible().get();
        OneToOneChatJobTest.backOnTop(dates.findViewById(R.id.title_left_button), dates.findViewById(R.id.simple_calendar_list));
        // Leaving the search while a word waits for typing to pause: the waiting search goes with the screen.
        ActivityController<ConversationSearchChatRecordActivity> left = Robolectric.buildActivity(ConversationSearchChatRecordActivity.class,
                search.getIntent()).setup().visible();
        waitFor(() -> (EditText) left.get().findViewById(R.id.search_edit)).setText("sales");
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void eachTabListsWhatTheGroupShared() throws Exception {
        // Zhang Wei (1001) shares in the group a picture, a video, a file, a link and a cloud document from his other client.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ChatApis.sendAs(server, 1001, 502, "image", null, FileApis.store(server, 1001, "Booth.jpg", jpeg.toByteArray()));
        ChatApis.sendAs(server, 1001, 502, "video", null, FileApis.store(server, 1001, "Demo.mp4", new byte[4096]));
        ChatApis.sendAs(server, 1001, 502, "file", null, FileApis.store(server, 1001, "Budget 2025.xlsx", new byte[2048]));
        ChatApis.sendAs(server, 1001, 502, "share_link", null, new JSONObject().fluentPut("title", "Launch checklist")
                .fluentPut("url", "https://example.com/launch").fluentPut("description", "What is left before Friday"));
        long last = CardApis.sendCard(server, 1001, 502, JSON.parseObject("{\"brief\":\"[Cloud document] Q3 plan\",\"content\":{\"type\":\"plugin\","
                + "\"plugin_body\":{\"key\":\"cloud_doc\",\"contents\":{\"name\":\"Q3 plan\",\"type\":\"docx\"}}},\"button\":{\"btn_items\":[]}}"))
                .getLongValue("id");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        waitFor(() -> ChatDatabase.getInstance(app).getLatestMessage(String.valueOf(last), 1002));

        ConversationSettingActivity settings = GroupSettingsJobTest.openSettings(502);
        settings.findViewById(R.id.conversation_search_chat_record_layout).performClick();
        ConversationSearchChatRecordActivity search = Robolectric.buildActivity(ConversationSearchChatRecordActivity.class,
                waitFor(shadowOf(settings)::getNextStartedActivity)).setup().visible().get();
        TabLayout tabs = search.findViewById(R.id.tab_layout);

        tabs.getTabAt(1).view.performClick();
        waitFor(() -> DealLaterJobTest.shows(shownList(search), "Q3 plan") && iconShown(search));
        tabs.getTabAt(2).view.performClick();
        waitFor(() -> DealLaterJobTest.shows(shownList(search), "Budget 2025.xlsx") && DealLaterJobTest.shows(shownList(search), "Zhang Wei")
                && iconShown(search));
        tabs.getTabAt(3).view.performClick();
        waitFor(() -> shownList(search).getChildCount() == 1 && ((ImageView) shownList(search).getChildAt(0).findViewById(R.id.image_view)).getDrawable() != null);
        tabs.getTabAt(4).view.performClick();
        waitFor(() -> shownList(search).getChildCount() == 1 && shownList(search).getChildAt(0).findViewById(R.id.video_mask).isShown());
        // The video plays from its stream, under a title bar with back and the player's controls.
        shownList(search).getChildAt(0).performClick();
        StreamingMediaActivity player = Robolectric.buildActivity(StreamingMediaActivity.class, shadowOf(search).getNextStartedActivity()).setup().visible().get();
        OneToOneChatJobTest.backOnTop(player.findViewById(R.id.title_left_button), player.findViewById(R.id.main_video_view));
        assertTrue(player.findViewById(R.id.image_click).isShown());
        tabs.getTabAt(5).view.performClick();
        waitFor(() -> DealLaterJobTest.shows(shownList(search), "Launch checklist") && DealLaterJobTest.shows(shownList(search), "What is left before Friday"));
    }

    /** Whether the first row of the tab in view shows its file-type icon, fetched from the server. */
    private static boolean iconShown(ConversationSearchChatRecordActivity search) {
        return ((ImageView) shownList(search).getChildAt(0).findViewById(R.id.avatar_img)).getDrawable() != null;
    }

    /** The list of the tab in view. */
    private static RecyclerView shownList(ConversationSearchChatRecordActivity search) {
        for (Fragment tab : search.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                return tab.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }
}
