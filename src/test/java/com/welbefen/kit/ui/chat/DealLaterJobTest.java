/*
 * Checks the deal-later flow end to end. The test opens the chat tab so that conversation 501
 * reaches the database, long-presses the received message and picks deal-later from its options.
 * It then polls the server's delay jobs, opens MXChatDelayActivity, lays out its list by hand and
 * checks the item's text and time. A real touch long press must start no activity, and a second
 * long press is confirmed as done; the test waits until the server marks the job done and the list
 * is empty. The click helpers share find, a depth-first search by contained text.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;

import localserver.ChatExtrasApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/** Job 22: a received message put on the deal-later list from its options shows in the list, and marking it done takes it off. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DealLaterJobTest extends SignedIn {
    @Test
    public void messageKeptForLaterIsListedAndMarkedDone() throws Exception {
        // The chat tab is built only so that the conversation list loads; the lookup below polls
        // until conversation 501 appears.
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation conversation = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", conversation)).setup().visible().get();
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Welcome to the sales team"));
        longClick(row, "Welcome to the sales team");
        Dialog options = waitFor(ShadowDialog::getLatestDialog);
        click(options.getWindow().getDecorView(), app.getString(R.string.mx_ask_deal_later_conversation_message));

        // null while the server's list is empty keeps waitFor polling; the first delay job is the
        // one checked.
        JSONObject job = waitFor(() -> ChatExtrasApis.delayJobs(server).isEmpty() ? null : ChatExtrasApis.delayJobs(server).get(0));
        assertEquals("Welcome to the sales team", job.getString("message_body"));
        assertEquals(501, job.getIntValue("conversation_id"));

        MXChatDelayActivity later = Robolectric.buildActivity(MXChatDelayActivity.class, new Intent(app, MXChatDelayActivity.class)).setup().visible().get();
        RecyclerView list = later.findViewById(R.id.mRecyclerView);
        View item = waitFor(() -> {
            // measure(0, 0) passes UNSPECIFIED specs, and layout gives the list 480 by 800 bounds;
            // without a layout the RecyclerView attaches no children. Both steps repeat on every
            // poll because the items arrive later.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0 ? list.getChildAt(0) : null;
        });
        assertTrue(shows(item, "Welcome to the sales team"));
        // Sent today, the message shows its time of day.
        String sentAt = new java.text.SimpleDateFormat("HH:mm").format(java.util.Date.from(java.time.Instant.parse(
                localserver.ChatApis.messages(server).get(0).getString("created_at"))));
        assertEquals(sentAt, ((TextView) item.findViewById(R.id.lastmsg_time)).getText().toString());
        // A long press by touch asks to mark the message done and does not open its chat too.
        long at = SystemClock.uptimeMillis();
        // Holding ACTION_DOWN for the tap timeout plus the long-press timeout plus 100 ms lets the
        // long press fire before ACTION_UP is sent.
        item.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        at = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // null shows that the touch started no activity, so the chat did not open.
        assertNull(shadowOf(later).getNextStartedActivity());
        // The latest dialog is kept so the wait below accepts only a dialog shown after
        // performLongClick.
        Dialog done = ShadowDialog.getLatestDialog();
        item.performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != done ? ShadowDialog.getLatestDialog() : null).findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> ChatExtrasApis.delayJobs(server).get(0).getBooleanValue("done"));
        // waitFor returns 0 only once the adapter is empty, and the cast unboxes the result for
        // assertEquals.
        assertEquals(0, (int) waitFor(() -> list.getAdapter().getItemCount() == 0 ? 0 : null));
    }

    /** Long-clicks the view showing this text, or the nearest ancestor that takes long clicks. */
    public static void longClick(View root, String text) {
        View v = find(root, text);
        // Climbs the parents until one handles the long click; the text must be shown under root,
        // since find returns null otherwise.
        while (!v.performLongClick()) {
            v = (View) v.getParent();
        }
    }

    public static void click(View root, String text) {
        View v = find(root, text);
        // performClick returns false when a view has no click listener, so the climb reaches the
        // nearest ancestor that has one.
        while (!v.performClick()) {
            v = (View) v.getParent();
        }
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace('\u00a0', ' ').contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
