/*
 * Drives the circle screens end to end against the local server for a signed-in user under
 * Robolectric. Two text posts are composed through the circle manager's send-text entry, and each
 * composer's result is handed back to the circle before the post is checked on the server and in
 * the profile's list of own posts. One feed row's comment button opens a popup that is used to
 * keep a post as a favourite and to reply to it. A long press deletes the reply, the row's delete
 * button removes an own post once confirmed, and the popup's more menu files a report whose reason
 * and post id the server records.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineJobTest;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageErrorPostActivity;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.NewTextMessageJobTest;
import com.welbefen.kit.internal.common.SystemMeActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;
import java.util.Arrays;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A post's actions in the circle: the user's posts listed under his profile, a colleague's post kept as a favourite and
 * listed with the others, a reply and a post of his deleted, a colleague's post reported for a reason.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CirclePostActionsJobTest extends SignedIn {

    @Test
    public void postsAreKeptListedDeletedAndReported() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        CircleApis circleServer = CircleApis.of(server);
        for (String text : new String[] {"Lunch menu for Friday", "Parking is closed on Monday"}) {
            // Advances the main looper's clock by 1.1 seconds before each send, so the second
            // start of the composer is not taken as a repeat of the first.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            MXUIEngine.getInstance().getCircleManager().startSendText(circle, app.getString(R.string.circle_menu_send_text));
            // The composer was started for a result, so its intent is read back here and later
            // passed to receiveResult, which closes the loop the way the framework would.
            Intent compose = shadowOf(circle).getNextStartedActivityForResult().intent;
            NewMessageTextActivity composer = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible().get();
            ((EditText) composer.findViewById(R.id.text)).setText(text);
            NewTextMessageJobTest.send(composer);
            waitFor(composer::isFinishing);
            // Delivers the composer's own result code and intent to the circle, as a real return
            // from that screen would.
            shadowOf(circle).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
            // postsBy(1002) is checked for this exact text, proving that each pass's post reached
            // the server.
            assertTrue(circleServer.postsBy(1002).contains(text));
        }

        // Me, profile: his posts, newest first.
        SystemMeActivity profile = MineJobTest.open(app, com.welbefen.client.R.string.mine_profile, SystemMeActivity.class);
        profile.findViewById(R.id.my_circle_message).performClick();
        // Under Robolectric the profile's click only records a started intent, so the list screen
        // is built from that intent by hand.
        WorkCircleMyMessageActivity mine = Robolectric.buildActivity(WorkCircleMyMessageActivity.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        ListView posts = mine.findViewById(R.id.xlist);
        // Waits only for the first post to appear; by then the second is asserted at once.
        waitFor(() -> OneToOneChatJobTest.rowShowing(posts, "Lunch menu for Friday") != null);
        assertTrue(OneToOneChatJobTest.rowShowing(posts, "Parking is closed on Monday") != null);

        // Wang Fang's post kept as a favourite, then listed under favourite posts with the one kept before.
        ListView feed = circle.findViewById(R.id.swipe_target);
        View welcome = waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "Welcome to our new colleagues in Sales!"));
        welcome.findViewById(R.id.comment_btn).performClick();
        // The comment button opens a popup window rather than a dialog, so its content view is
        // read through popup().
        popup().findViewById(R.id.more_container).performClick();
        // The menu's entries use string resource values as their view ids, so the collect entry is
        // found by an R.string constant.
        ShadowDialog.getLatestDialog().findViewById(R.string.circle_quick_comment_id_collection).performClick();
        waitFor(() -> circleServer.favoriteTitles(1002).contains("Welcome to our new colleagues in Sales!"));
        // Idles past a second again before the profile starts a second screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        profile.findViewById(R.id.my_fav).performClick();
        WorkCircleMyFavActivity favourites = Robolectric.buildActivity(WorkCircleMyFavActivity.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        ListView kept = favourites.findViewById(R.id.xlist);
        waitFor(() -> OneToOneChatJobTest.rowShowing(kept, "Welcome to our new colleagues in Sales!") != null);
        // The favourites list must hold both the post just kept and one the server already had as
        // kept.
        assertTrue(OneToOneChatJobTest.rowShowing(kept, "Quarterly review slides are on the shared drive.") != null);

        // A reply of his to Wang Fang's post, then deleted from its long-press menu.
        welcome.findViewById(R.id.comment_btn).performClick();
        // The same popup's reply entry starts the reply screen for a result from the circle.
        popup().findViewById(R.string.circle_quick_comment_id_reply).performClick();
        Intent replyIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        MessageReplyActivity reply = Robolectric.buildActivity(MessageReplyActivity.class, replyIntent).setup().visible().get();
        ((EditText) reply.findViewById(R.id.text)).setText("Welcome aboard!");
        reply.findViewById(R.id.title_right_button).performClick();
        waitFor(reply::isFinishing);
        shadowOf(circle).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertTrue(circleServer.postsBy(1002).contains("Welcome aboard!"));
        // shown() is used instead of rowShowing so that the reply's text view is a laid-out child
        // of the list and can take a long press.
        View replyRow = waitFor(() -> shown(feed, "Welcome aboard!"));
        // performLongClick returns true only when a listener handled the press, so this also
        // asserts that the row has a long-press handler.
        assertTrue(replyRow.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Pins the menu order, because the click below picks by position: index 0 is Copy and
        // index 1 is Delete.
        assertEquals(Arrays.asList("Copy", "Delete"), Arrays.asList(items.getAdapter().getItem(0).toString(), items.getAdapter().getItem(1).toString()));
        // Position 1 is Delete; the server's list then loses the reply text.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        waitFor(() -> !circleServer.postsBy(1002).contains("Welcome aboard!"));

        // His own post deleted, once confirmed: gone from the server and the feed.
        View lunch = waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "Lunch menu for Friday"));
        lunch.findViewById(R.id.mx_id_circel_delete).performClick();
        // The delete button asks first, and dialog_ok confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> !circleServer.postsBy(1002).contains("Lunch menu for Friday"));
        // The server and the feed are checked separately, because leaving the server's list does
        // not by itself prove the feed row went away.
        waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "Lunch menu for Friday") == null);

        // Zhang Wei's post reported for one of the server's reasons.
        View quarterly = OneToOneChatJobTest.rowShowing(feed, "Quarterly review slides are on the shared drive.");
        quarterly.findViewById(R.id.comment_btn).performClick();
        popup().findViewById(R.id.more_container).performClick();
        // The error entry starts the report screen for a result; that screen is built from the
        // recorded intent.
        ShadowDialog.getLatestDialog().findViewById(R.string.circle_quick_comment_id_error).performClick();
        MessageErrorPostActivity report = Robolectric.buildActivity(MessageErrorPostActivity.class,
                shadowOf(circle).getNextStartedActivityForResult().intent).setup().visible().get();
        GridView reasons = report.findViewById(R.id.mx_message_error_reason);
        // The reasons come from the server, so the test waits until the grid's adapter exists and
        // holds three entries.
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 3);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        report.findViewById(R.id.post_error_btn).performClick();
        waitFor(() -> circleServer.reports().size() == 1);
        // Picking grid position 1 is recorded as reason_type 2, and the reported post is
        // message_id 1.
        assertEquals(2, circleServer.reports().get(0).getIntValue("reason_type"));
        assertEquals(1, circleServer.reports().get(0).getIntValue("message_id"));
    }

    /**
     * Popups are tracked by the application's shadow, so this returns whichever popup the last
     * click opened.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list's shown text view holding this text (the list scrolled to its row and laid out), or null. */
    private static View shown(ListView list, String text) {
        // Each position's view is built fresh, with no convert view, only to test its text; that
        // detached view is never returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textView(list.getAdapter().getView(i, null, list), text) != null) {
                // setSelection scrolls the position into view, and the explicit measure and layout
                // at the list's current size make the list create its child views at once, so the
                // search over the list itself can find the text.
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                // Returns null if the text is not among the list's children after layout.
                return textView(list, text);
            }
        }
        // Null when no adapter position holds the text.
        return null;
    }

    /** The text view inside this row showing the text, or null. */
    private static View textView(View view, String text) {
        // The circle's texts put no-break spaces between words.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().replace('\u00a0', ' ').contains(text)) {
            return view;
        }
        // Depth-first in child order with the first match winning, so a row holding the text twice
        // yields the earlier view.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null for a view that is neither a matching text view nor a group containing one.
        return null;
    }
}
