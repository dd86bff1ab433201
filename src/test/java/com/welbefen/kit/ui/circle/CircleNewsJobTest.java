package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.NewTextMessageJobTest;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import java.nio.file.Files;
import java.nio.file.Paths;

import localserver.CircleApis;
import localserver.ContactApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The circle's news: a colleague's like of the user's post and his reply to it reach her through the circle-news
 * account; the circle's header shows the news bar with its count, which opens the news (who, what, the post's
 * words), a row opens the post; her own circle's top-right button opens the same news, where one is deleted and
 * then all are cleared.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleNewsJobTest extends SignedInWithPush {

    @Test
    public void likeAndReplyShowAsCircleNews() throws Exception {
        waitForPush();
        ContactApis.avatar(server, "10001", Files.readAllBytes(Paths.get(NewTextMessageJobTest.photo(96, 96))));
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class))
                .setup().visible().get();
        ListView feed = circle.findViewById(R.id.swipe_target);
        waitFor(() -> feed.getAdapter().getCount() > 1);

        // Li Na posts from her own circle (the header's avatar, its publish button).
        circle.findViewById(R.id.circle_header_avatar).performClick();
        PersonalCircleUI own = Robolectric.buildActivity(PersonalCircleUI.class, shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> own.findViewById(R.id.circle_header_empty).isShown());
        own.findViewById(R.id.circle_header_publish).performClick();
        Intent compose = shadowOf(own).getNextStartedActivityForResult().intent;
        Activity composer = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible().get();
        ((EditText) composer.findViewById(R.id.text)).setText("Team lunch on Friday");
        NewTextMessageJobTest.send(composer);
        CircleApis circleServer = CircleApis.of(server);
        waitFor(() -> !circleServer.postsBy(1002).isEmpty());
        waitFor(composer::isFinishing);
        shadowOf(own).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        ListView posts = own.findViewById(R.id.swipe_target);
        MessagePO post = waitFor(() -> posts.getCount() > 1 ? (MessagePO) posts.getItemAtPosition(1) : null);
        int postId = post.getMessageItemPO().getId();

        // Zhang Wei likes it and replies from his own client: the circle-news account tells her of each.
        circleServer.likeAs(1001, postId);
        circleServer.replyAs(1001, postId, "Count me in");
        View bar = circle.findViewById(R.id.circle_header_latest_message);
        waitFor(bar::isShown);
        assertEquals("2 new", text(circle.getWindow().getDecorView(), R.id.circle_header_latest_message_count));
        waitFor(() -> ((ImageView) circle.findViewById(R.id.circle_header_latest_message_image)).getDrawable() != null);

        // The bar opens the news: the reply, then the like, each naming Zhang Wei and showing the post's words.
        bar.performClick();
        PersonalDynamicUI news = Robolectric.buildActivity(PersonalDynamicUI.class, shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = news.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("Zhang Wei", text(rows.getChildAt(i), R.id.dynamics_title));
            assertEquals("Engineering | All members", text(rows.getChildAt(i), R.id.dynamics_group));
            assertEquals("Team lunch on Friday", text(rows.getChildAt(i), R.id.tv_main));
        }
        assertEquals("Count me in", text(rows.getChildAt(0), R.id.dynamics_message));
        assertTrue(rows.getChildAt(1).findViewById(R.id.dynamics_like).isShown());
        assertFalse(rows.getChildAt(1).findViewById(R.id.dynamics_message).isShown());
        waitFor(() -> ((ImageView) rows.getChildAt(0).findViewById(R.id.userAvatar)).getDrawable() != null);

        // A row opens the post.
        rows.getChildAt(1).performClick();
        Intent thread = waitFor(() -> shadowOf(news).getNextStartedActivity());
        assertEquals(postId, ((MessagePO) thread.getSerializableExtra("message")).getMessageItemPO().getThread_id());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, thread).setup().visible().get();
        TextView words = waitFor(() -> detail.findViewById(R.id.short_content));
        assertEquals("Team lunch on Friday", words.getText().toString());

        // Her own circle's top-right button opens the same news, where the like is deleted, then all are cleared.
        own.findViewById(R.id.title_right_save_button).performClick();
        PersonalDynamicUI same = Robolectric.buildActivity(PersonalDynamicUI.class, shadowOf(own).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = same.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performLongClick();
        ListView choices = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list));
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Count me in", text(waitFor(() -> list.getChildCount() == 1 ? list.getChildAt(0) : null), R.id.dynamics_message));
        same.findViewById(R.id.title_right_save_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> same.findViewById(R.id.noMessage).isShown());
        PersonalDynamicUI again = Robolectric.buildActivity(PersonalDynamicUI.class, same.getIntent()).setup().visible().get();
        assertTrue(again.findViewById(R.id.noMessage).isShown());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
