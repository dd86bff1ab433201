package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The circle's topics, from the kit's starter: the server's topics are listed, a search narrows them, and a topic opens. */
public class CircleTopicsJobTest extends SignedIn {

    @Test
    public void topicsAreListedSearchedAndOpened() throws Exception {
        MXAPI.getInstance(app).viewTopics();
        Activity topics = Robolectric.buildActivity(CircleTopicsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        ListView list = topics.findViewById(R.id.list);
        waitFor(() -> OneToOneChatJobTest.rowShowing(list, "Quarterly review") != null && OneToOneChatJobTest.rowShowing(list, "Office move") != null);

        ((EditText) topics.findViewById(R.id.searchName)).setText("MOVE");
        // The search waits for half a second of quiet typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> list.getAdapter().getCount() == 1 && OneToOneChatJobTest.rowShowing(list, "Office move") != null);
        list.getAdapter().getView(0, null, list).performClick();
        Intent topic = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicsDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("topic_id", -1));
        assertEquals("Office move", topic.getStringExtra("topic_name"));
    }
}
