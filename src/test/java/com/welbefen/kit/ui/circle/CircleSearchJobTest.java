package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching the circle: a word finds the posts the user sees that hold it, and a result opens its thread, which shows the post. */
public class CircleSearchJobTest extends SignedIn {

    @Test
    public void searchFindsAPostAndOpensItsThread() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        // The circle hands its search to the host's header through the listener it registers on
        // CircleManager; this app sets no header of its own, so the test taps for it.
        MXUIEngine.getInstance().getCircleManager().getSearchClickListener().onSearchClick();
        CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class, shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        EditText input = search.findViewById(R.id.search_input);
        input.setText("SLIDES");
        // The field typed in has the focus (Robolectric's activity reports it only when told).
        shadowOf(search).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search starts half a second after the keyboard's search key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView results = search.findViewById(R.id.search_result_list);
        View hit = waitFor(() -> OneToOneChatJobTest.rowShowing(results, "Quarterly review slides are on the shared drive."));
        assertNull(OneToOneChatJobTest.rowShowing(results, "Welcome to our new colleagues"));

        hit.findViewById(R.id.content).performClick();
        Intent thread = shadowOf(search).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(1, ((MessagePO) thread.getSerializableExtra("message")).getMessageItemPO().getThread_id());
        // The thread's screen loads the post and shows its sender and text.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, thread).setup().visible().get();
        TextView text = waitFor(() -> detail.findViewById(R.id.short_content));
        assertEquals("Quarterly review slides are on the shared drive.", text.getText().toString());
        assertEquals("Zhang Wei", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }
}
