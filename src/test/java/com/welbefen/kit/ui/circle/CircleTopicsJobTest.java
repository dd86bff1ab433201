/*
 * Runs one long scenario over the circle's topic screens against a local server, building each
 * screen with Robolectric from the Intent the previous screen started. Results that a real system
 * would route back are passed by hand with receiveResult, because separately built activities are
 * not linked. First, two topics are started in a group chat and listed from its settings. Next, a
 * post with a new topic, an existing topic and a picture is sent. Then the kit's topic list is
 * filtered and a topic opened, and finally the post's topics are edited. Later checks count posts
 * and topics created by earlier steps, so the steps must keep their order.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.NewMessageTopicActivity;
import com.welbefen.kit.internal.circle.NewTextMessageJobTest;
import com.welbefen.kit.internal.circle.TopicCreateActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.im.ChatImageJobTest;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.chat.MXConversationTopicsActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;
import java.util.Arrays;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/**
 * The circle's topics: a group chat's topics started from its "+" panel and listed from its settings; a post is given
 * topics in its composer (a new one made there), and its topics changed from its options; the kit's topic list is
 * searched, and a topic opens with its posts and its files (none: its no-data view).
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleTopicsJobTest extends SignedIn {

    /**
     * The whole flow is one test because each stage reads what the stage before it left on the
     * server.
     */
    @Test
    public void topicsAreMadePickedListedAndOpened() throws Exception {
        // A group chat's topics: two started from Launch team's "+" panel, then listed from its settings' topic row.
        Conversation launch = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        // Declared outside the loop so that, after both passes, it holds the last chat screen
        // built, which the settings step then uses.
        ConversationActivity chat = null;
        // Each text gets a fresh chat screen, its own started topic screen and its own returned
        // result.
        for (String text : new String[] {"Launch checklist is up", "Press kit needs a review"}) {
            chat = Robolectric.buildActivity(ConversationActivity.class,
                    new Intent(app, ConversationActivity.class).putExtra("conversation_object", launch)).setup().visible().get();
            ChatImageJobTest.tapPanelEntry(chat, app.getString(R.string.mx_app_panel_item_topic));
            Intent start = shadowOf(chat).getNextStartedActivityForResult().intent;
            NewMessageTopicActivity started = Robolectric.buildActivity(NewMessageTopicActivity.class, start).setup().visible().get();
            ((EditText) started.findViewById(R.id.text)).setText(text);
            started.findViewById(R.id.title_right_button).performClick();
            waitFor(started::isFinishing);
            // Hands the topic screen's result code and Intent back to the chat, as the system
            // would on return.
            shadowOf(chat).receiveResult(start, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        }
        ShadowActivity shown = shadowOf(chat);
        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        // Each poll removes the next queued for-result Intent and keeps it only when it targets
        // ConversationSettingActivity, so other screens the chat started are passed over.
        Intent toSettings = waitFor(() -> {
            ShadowActivity.IntentForResult next = shown.getNextStartedActivityForResult();
            return next == null || next.intent.getComponent().getClassName().equals(ConversationSettingActivity.class.getName()) ? next.intent : null;
        });
        Activity settings = Robolectric.buildActivity(ConversationSettingActivity.class, toSettings).setup().visible().get();
        settings.findViewById(R.id.conversation_chat_topic_layout).performClick();
        // The topic row starts its screen with a plain start, not for a result, so the plain queue
        // is read here.
        Activity chatTopics = Robolectric.buildActivity(MXConversationTopicsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        ListView chatRows = chatTopics.findViewById(R.id.swipe_target);
        waitFor(() -> OneToOneChatJobTest.rowShowing(chatRows, "Launch checklist is up"));
        assertTrue(OneToOneChatJobTest.rowShowing(chatRows, "Press kit needs a review") != null);

        // The composer's topic button: the network's topics, and a new one, made and ticked.
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        // The composer is started for a result from the circle screen, which is why the Intent
        // comes from the circle's for-result queue.
        MXUIEngine.getInstance().getCircleManager().startSendText(circle, app.getString(R.string.circle_menu_send_text));
        Intent compose = shadowOf(circle).getNextStartedActivityForResult().intent;
        NewMessageTextActivity composer = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible().get();
        composer.findViewById(R.id.add_topic).performClick();
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        MessageTopicChangeActivity picker = Robolectric.buildActivity(MessageTopicChangeActivity.class, pick).setup().visible().get();
        ListView topics = picker.findViewById(R.id.list);
        // Office move is a topic the server already holds, so its row shows the picker has loaded
        // the network's topics.
        waitFor(() -> OneToOneChatJobTest.rowShowing(topics, "Office move") != null);
        // A search that finds no topic empties the list under its no-data picture; clearing it brings the topics back.
        ((EditText) picker.findViewById(R.id.searchName)).setText("Picnic");
        // Advancing the main looper by 600 ms runs the search's delayed filter, which starts after
        // half a second of quiet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Both conditions are needed: the no-data picture shown and no row views left in the list.
        waitFor(() -> picker.findViewById(R.id.nodata).isShown() && topics.getChildCount() == 0);
        picker.findViewById(R.id.remove_icon).performClick();
        waitFor(() -> OneToOneChatJobTest.rowShowing(topics, "Office move") != null);
        picker.findViewById(R.id.new_topic).performClick();
        Intent create = shadowOf(picker).getNextStartedActivityForResult().intent;
        TopicCreateActivity name = Robolectric.buildActivity(TopicCreateActivity.class, create).setup().visible().get();
        ((EditText) name.findViewById(R.id.searchName)).setText("Zebra migration");
        name.findViewById(R.id.title_right_button).performClick();
        // Feeds the new topic's result back to the picker, which then lists the topic already
        // ticked.
        shadowOf(picker).receiveResult(create, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        View zebra = waitFor(() -> OneToOneChatJobTest.rowShowing(topics, "Zebra migration"));
        assertTrue(zebra.findViewById(R.id.imgbtn_checked).isSelected());
        // Tapping Quarterly review ticks a second topic, so the composer receives two and shows
        // one chip for each.
        OneToOneChatJobTest.rowShowing(topics, "Quarterly review").performClick();
        picker.findViewById(R.id.title_right_button).performClick();
        shadowOf(composer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ViewGroup chips = composer.findViewById(R.id.topic_container);
        assertEquals(2, chips.getChildCount());

        // The post, with a picture, is held about both topics.
        ((EditText) composer.findViewById(R.id.text)).setText("Slides for the review are ready");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatImageJobTest.wifiConnected();
        ((ViewGroup) composer.findViewById(R.id.attachement_file)).findViewWithTag("add_icon").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery_photo).performClick();
        Intent gallery = shadowOf(composer).getNextStartedActivityForResult().intent;
        // The gallery's reply is given directly: an all_path array holding one 800 by 600 photo
        // file.
        shadowOf(composer).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[] {NewTextMessageJobTest.photo(800, 600)}));
        NewTextMessageJobTest.send(composer);
        CircleApis circleServer = CircleApis.of(server);
        // Sending is asynchronous, so the server is polled until the post carries both topics; the
        // next line also checks their order.
        waitFor(() -> circleServer.topicsOf("Slides for the review are ready").size() == 2);
        assertEquals(Arrays.asList("Zebra migration", "Quarterly review"), circleServer.topicsOf("Slides for the review are ready"));

        // The kit's topic list: searched, a topic opened with its posts, the new one first, and its files.
        MXAPI.getInstance(app).viewTopics();
        // viewTopics starts its screen from the application, so the Intent is taken from the
        // application's queue, not an activity's.
        Activity list = Robolectric.buildActivity(CircleTopicsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        ListView names = list.findViewById(R.id.list);
        waitFor(() -> OneToOneChatJobTest.rowShowing(names, "Zebra migration") != null && OneToOneChatJobTest.rowShowing(names, "Office move") != null);
        // A word no topic holds: the no-data picture, and the list's rows gone.
        ((EditText) list.findViewById(R.id.searchName)).setText("Budget");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> list.findViewById(R.id.nodata).isShown());
        // After the no-data view appears, a further 100 ms lets the list drop its rows before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, names.getChildCount());
        ((EditText) list.findViewById(R.id.searchName)).setText("REVIEW");
        // The search waits for half a second of quiet typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The capitalised word still matches Quarterly review, so the filter ignores case. The
        // adapter count of 1 proves no other topic matched.
        waitFor(() -> names.getAdapter().getCount() == 1 && OneToOneChatJobTest.rowShowing(names, "Quarterly review") != null);
        // The row is built from the adapter and clicked itself, so its own click listener starts
        // the topic screen.
        names.getAdapter().getView(0, null, names).performClick();
        Intent topic = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicsDetailActivity.class.getName(), topic.getComponent().getClassName());
        // On this server, Quarterly review is topic 1.
        assertEquals(1, topic.getIntExtra("topic_id", -1));
        Activity detail = Robolectric.buildActivity(TopicsDetailActivity.class, topic).setup().visible().get();
        TextView title = detail.findViewById(R.id.title_name);
        assertEquals("Quarterly review", title.getText().toString());
        assertTrue(title.isShown());
        ListView posts = detail.findViewById(R.id.xlist);
        waitFor(() -> OneToOneChatJobTest.rowShowing(posts, "Quarterly review slides are on the shared drive.") != null);
        // Adapter entries minus header and footer views leave just the posts: the one the server
        // held plus the one sent above, giving 2.
        assertEquals(2, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());
        assertTrue(OneToOneChatJobTest.rowShowing(posts, "Slides for the review are ready") != null);
        // The tag is the boxed Integer 1, so only a child tagged with an equal Integer matches;
        // here that is the Files tab.
        detail.findViewById(R.id.topic_detail_switcher).findViewWithTag(1).performClick();
        // The list is looked up again on each poll and returned once a ".jpg" row shows, which is
        // the picture attached to the post.
        ListView files = waitFor(() -> OneToOneChatJobTest.rowShowing(detail.findViewById(R.id.xlist), ".jpg") != null ? detail.findViewById(R.id.xlist) : null);
        assertEquals(1, files.getAdapter().getCount() - files.getHeaderViewsCount() - files.getFooterViewsCount());

        // Office move has no files: its Files tab shows the no-data view.
        Intent office = new Intent(topic).putExtra("topic_id", 2).putExtra("topic_name", "Office move");
        Activity empty = Robolectric.buildActivity(TopicsDetailActivity.class, office).setup().visible().get();
        empty.findViewById(R.id.topic_detail_switcher).findViewWithTag(1).performClick();
        waitFor(() -> empty.findViewById(R.id.nodata).isShown());

        // The post's options in the circle: its topics changed, Zebra migration taken off.
        circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        ListView feed = circle.findViewById(R.id.swipe_target);
        View post = waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "Slides for the review are ready"));
        // The comment button opens a popup, its more entry opens a dialog, and the dialog's topic
        // entry starts the topic changer for a result.
        post.findViewById(R.id.comment_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.string.circle_quick_comment_id_topic).performClick();
        Intent change = shadowOf(circle).getNextStartedActivityForResult().intent;
        MessageTopicChangeActivity changer = Robolectric.buildActivity(MessageTopicChangeActivity.class, change).setup().visible().get();
        ListView ticked = changer.findViewById(R.id.list);
        View off = waitFor(() -> OneToOneChatJobTest.rowShowing(ticked, "Zebra migration"));
        // The changer opens with the post's current topics ticked; tapping the row unticks Zebra
        // migration.
        assertTrue(off.findViewById(R.id.imgbtn_checked).isSelected());
        off.performClick();
        changer.findViewById(R.id.title_right_button).performClick();
        // The server is checked before the screen's own result, since the change is stored while
        // the changer is still finishing.
        waitFor(() -> circleServer.topicsOf("Slides for the review are ready").size() == 1);
        assertEquals(Arrays.asList("Quarterly review"), circleServer.topicsOf("Slides for the review are ready"));
        waitFor(changer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(changer).getResultCode());
    }
}
