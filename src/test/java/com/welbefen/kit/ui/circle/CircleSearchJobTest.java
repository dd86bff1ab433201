package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching the circle: a word finds the posts the user sees that hold it, and a result opens its thread, which shows the
 * post; a reply written from there is kept in the thread.
 */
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

        // The post's actions: Reply opens the reply composer, its title bar (Send) above the text box and whole on screen.
        detail.findViewById(R.id.comment_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.string.circle_quick_comment_id_reply).performClick();
        Intent compose = shadowOf(detail).getNextStartedActivityForResult().intent;
        MessageReplyActivity reply = Robolectric.buildActivity(MessageReplyActivity.class, compose).setup().visible().get();
        Rect send = new Rect();
        int[] box = new int[2];
        assertTrue(waitFor(() -> reply.findViewById(R.id.title_right_button).getGlobalVisibleRect(send)));
        reply.findViewById(R.id.text).getLocationInWindow(box);
        assertTrue(send.height() == reply.findViewById(R.id.title_right_button).getHeight() && send.bottom <= box[1]);
        ((EditText) reply.findViewById(R.id.text)).setText("I will add my notes by Friday.");
        reply.findViewById(R.id.title_right_button).performClick();
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // The thread, loaded again, holds the reply under the post.
        MessageDetailActivity again = Robolectric.buildActivity(MessageDetailActivity.class, thread).setup().visible().get();
        waitFor(() -> showsReply(again, "I will add my notes by Friday."));
    }

    private static boolean showsReply(Activity detail, String text) {
        ViewGroup replies = detail.findViewById(R.id.message_reply);
        for (int i = 0; i < replies.getChildCount(); i++) {
            TextView row = replies.getChildAt(i).findViewById(R.id.name);
            if (row.isShown() && row.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
