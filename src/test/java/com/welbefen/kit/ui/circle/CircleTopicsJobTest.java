package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The circle's topics, from the kit's starter: the server's topics are listed, a search narrows them, and a topic opens with its name as title. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleTopicsJobTest extends SignedIn {

    @Test
    public void topicsAreListedSearchedAndOpened() throws Exception {
        MXAPI.getInstance(app).viewTopics();
        Activity topics = Robolectric.buildActivity(CircleTopicsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        ListView list = topics.findViewById(R.id.list);
        waitFor(() -> OneToOneChatJobTest.rowShowing(list, "Quarterly review") != null && OneToOneChatJobTest.rowShowing(list, "Office move") != null);

        ((EditText) topics.findViewById(R.id.searchName)).setText("REVIEW");
        // The search waits for half a second of quiet typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> list.getAdapter().getCount() == 1 && OneToOneChatJobTest.rowShowing(list, "Quarterly review") != null);
        list.getAdapter().getView(0, null, list).performClick();
        Intent topic = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicsDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("topic_id", -1));

        // The topic's detail: its name as the title, over the posts about it.
        Activity detail = Robolectric.buildActivity(TopicsDetailActivity.class, topic).setup().visible().get();
        TextView title = detail.findViewById(R.id.title_name);
        assertEquals("Quarterly review", title.getText().toString());
        assertTrue(title.isShown());
        ListView posts = detail.findViewById(R.id.xlist);
        waitFor(() -> OneToOneChatJobTest.rowShowing(posts, "Quarterly review slides are on the shared drive.") != null);
        assertEquals(1, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());
        assertTrue(posts.isShown());
    }
}
