/*
 * A Robolectric test invites the same member to group 502 twice from the group's settings screen.
 * The first invite has no history chosen, and the server's message count must not change. The
 * second invite has two messages chosen, and the server's last message must be a system notice
 * that lists them. The invite helper walks from the settings grid through the contacts and search
 * screens, and optionally the history chooser, then hands each screen's result back by hand. The
 * test then signs in as the invited user, taps the notice's link twice, with short and longer
 * holds, and expects the history screen each time.
 */
package com.welbefen.kit.internal.im;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.tap;
import static com.welbefen.client.contact.CustomContactPickerJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.ContactSearchActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Chat history shared with a new member: from the group's settings, add member, two messages chosen for Chen Jie; the notice's link opens them. With none chosen, no notice. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatHistoryShareJobTest extends SignedInWithPush {

    @Test
    public void chosenMessagesAreSharedWithTheNewMember() throws Exception {
        // Puts a second message into group 502 before any screen opens, so the chooser lists it
        // beside the "Launch date moved to Friday" message that the test ticks.
        ChatApis.sendAs(server, 1003, 502, "Slides are in the drive");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible();
        ConversationSettingActivity settings = GroupSettingsJobTest.openSettings(502);
        // The waits below poll this same object's user_ids list to see the member join, leave and
        // join again.
        JSONObject group = ChatApis.conversations(server).stream().filter(c -> c.getIntValue("id") == 502).findFirst().get();
        // This is the count before the first invite; the first invite must leave it unchanged to
        // show that no notice was posted.
        int held = ChatApis.messages(server).size();

        // Invited with no message chosen: Chen Jie joins, and no notice is posted.
        invite(settings, false);
        waitFor(() -> group.getJSONArray("user_ids").contains(1029));
        assertEquals(held, ChatApis.messages(server).size());
        // (He leaves again: the grid's "-" picks him.)
        waitFor(() -> GroupSettingsJobTest.gridButton(settings.findViewById(R.id.mx_gridview), 2, R.id.person_delete_btn)).performClick();
        GroupSettingsJobTest.pick(shadowOf(settings), "Chen Jie", true);
        waitFor(() -> !group.getJSONArray("user_ids").contains(1029));

        // Invited with the two messages chosen: the server holds him and the notice naming them, which it pushes.
        waitForPush();
        invite(settings, true);
        waitFor(() -> group.getJSONArray("user_ids").contains(1029));
        List<JSONObject> messages = ChatApis.messages(server);
        // The newest server message is taken as the notice, since the invite is the last thing
        // that posts.
        JSONObject notice = messages.get(messages.size() - 1);
        assertTrue(notice.getBooleanValue("system"));
        // The notice's body is itself a JSON string, parsed again to reach its fields.
        JSONObject body = JSONObject.parseObject(notice.getString("body"));
        assertEquals("history_message", body.getString("source"));
        // Keeps every group-502 message without a "system" key, in server order, joined by commas.
        // For two chosen messages with ids 7 and 9, this gives "7,9". The check holds only while
        // the group holds exactly the chosen messages.
        String ids = messages.stream().filter(m -> m.getLongValue("conversation_id") == 502 && !m.containsKey("system"))
                .map(m -> m.getString("id")).collect(Collectors.joining(","));
        assertEquals(ids, body.getString("history_message_ids"));

        // Li Na's chat shows the notice with its link.
        png(noticeIn(openChat()), "history-1-notice");

        // Chen Jie, signed in, sees it too; its link opens the two messages with their senders.
        AtomicBoolean out = new AtomicBoolean();
        // Logout finishes through a callback, so the flag is polled before signing in as the
        // invited user.
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        assertEquals("signed in", logIn(app, "10029", "Passw0rd!1029"));
        ConversationActivity chat = ChatImageJobTest.openFromChats("Launch team");
        TextView link = noticeIn(chat);
        png(chat, "history-2-notice-chen");
        // Empties the queue of started activities, so the next one read comes from the link tap.
        while (shadowOf(chat).getNextStartedActivity() != null) { // (the screens started before are passed by)
        }
        // A 50 ms hold is an ordinary tap.
        tapLink(link, 50);
        // The history screen is read from the chat's next started intent; Robolectric does not
        // open it by itself.
        ChatHistoryMessageActivity history = Robolectric.buildActivity(ChatHistoryMessageActivity.class,
                waitFor(shadowOf(chat)::getNextStartedActivity)).setup().visible().get();
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Rows load asynchronously, so the wait lasts until both rows exist and the second shows
        // its sender.
        waitFor(() -> rows.getChildCount() == 2 && DealLaterJobTest.shows(rows.getChildAt(1), "Wang Fang"));
        assertTrue(DealLaterJobTest.shows(rows.getChildAt(0), "Zhang Wei") && DealLaterJobTest.shows(rows.getChildAt(0), "Launch date moved to Friday"));
        assertTrue(DealLaterJobTest.shows(rows.getChildAt(1), "Slides are in the drive"));
        png(history, "history-3-messages");
        // A tap held past the double-tap wait opens them too (half a second on, so it is no double tap).
        Thread.sleep(500);
        // 350 ms keeps the finger down long past an ordinary tap.
        tapLink(link, 350);
        assertEquals(ChatHistoryMessageActivity.class.getName(), waitFor(shadowOf(chat)::getNextStartedActivity).getComponent().getClassName());
    }

    /** The "+" of the settings' grid, Chen Jie found by the picker's search and ticked, the chat's two messages chosen or not, Done. */
    private void invite(ConversationSettingActivity settings, boolean withHistory) throws Exception {
        // The helper runs from the grid's add button to the contacts screen, the search, an
        // optional history choice, and Done.
        waitFor(() -> GroupSettingsJobTest.gridButton(settings.findViewById(R.id.mx_gridview), 1, R.id.person_add_btn)).performClick();
        // started returns the intent the activity asked a result for; its .intent builds the next
        // screen.
        var toContacts = started(settings, MXContactsActivity.class);
        MXContactsActivity contacts = Robolectric.buildActivity(MXContactsActivity.class, toContacts.intent).setup().visible().get();
        contacts.findViewById(R.id.mx_search_btn).performClick();
        var toSearch = started(contacts, ContactSearchActivity.class);
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class, toSearch.intent).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("Chen");
        tap(search.findViewById(R.id.mx_contact_list), "Chen Jie");
        if (withHistory) {
            TextView choose = search.findViewById(R.id.mx_contact_add_person_share_chat_msg);
            // Before any choice, the button shows its default label; after the chooser's result it
            // must read "2 messages chosen".
            assertEquals(app.getString(R.string.mx_select_chat_history_msg_btn_text), choose.getText().toString());
            png(search, "history-0-picker");
            choose.performClick();
            var toHistory = started(search, ChatSelectHistoryActivity.class);
            ChatSelectHistoryActivity choice = Robolectric.buildActivity(ChatSelectHistoryActivity.class, toHistory.intent).setup().visible().get();
            ListView list = choice.findViewById(R.id.chat_history_list_view);
            // Tapping a row's forward_click_view ticks that message.
            OneToOneChatJobTest.rowShowing(list, "Launch date moved to Friday").findViewById(R.id.forward_click_view).performClick();
            OneToOneChatJobTest.rowShowing(list, "Slides are in the drive").findViewById(R.id.forward_click_view).performClick();
            png(choice, "history-0-choice");
            choice.findViewById(R.id.header_right_complete).performClick();
            // Robolectric does not pass a result between separately built activities, so the
            // chooser's result is handed to the search screen here.
            shadowOf(search).receiveResult(toHistory.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
            assertEquals("2 messages chosen", choose.getText().toString());
        }
        // Results go back innermost first: search to contacts, then contacts to settings, matching
        // the order the screens were started.
        search.findViewById(R.id.select_finish_btn).performClick();
        shadowOf(contacts).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(settings).receiveResult(toContacts.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    }

    /** The group's chat, opened. */
    private ConversationActivity openChat() throws Exception {
        return ChatImageJobTest.openFromChats("Launch team");
    }

    /** The notice's text in the chat, once it shows with its link. */
    private static TextView noticeIn(ConversationActivity chat) throws Exception {
        // Polls only the rows currently laid out in the chat list.
        ListView list = chat.findViewById(R.id.listview);
        return waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.message_text);
                // The text must end with the notice's wording and carry a ClickableSpan, so a
                // notice whose link is not yet attached is passed by.
                if (text != null && text.isShown() && text.getText().toString().endsWith("shared chat history: 2 messages")
                        && ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length > 0) {
                    return text;
                }
            }
            // Returning null keeps waitFor polling.
            return null;
        });
    }

    /** A finger's tap on the middle of the text's link. */
    private static void tapLink(TextView text, long hold) {
        // Assumes the text holds at least one ClickableSpan, as noticeIn ensured; otherwise the
        // index throws.
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan span = spanned.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Aims at the middle of the span; a span from 10 to 30 gives offset 20.
        int at = (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2;
        Layout layout = text.getLayout();
        // Layout positions are inside the text area, so the total left padding is added to reach
        // view coordinates.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        // The y value is the vertical middle of the line that holds that offset.
        float y = text.getTotalPaddingTop() + (layout.getLineTop(layout.getLineForOffset(at)) + layout.getLineBottom(layout.getLineForOffset(at))) / 2f;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper's clock runs forward by the hold while the finger stays down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        // The up event is timed hold milliseconds after the down event, at the same point.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a single tap is told once no second one follows
    }

    /**
     * Captures the whole window through its decor view.
     */
    private static void png(Activity activity, String name) throws Exception {
        png(activity.getWindow().getDecorView(), name);
    }

    private static void png(View view, String name) throws Exception {
        View root = view.getRootView();
        // The root must already be laid out; Bitmap.createBitmap throws on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes to target/<name>.png at quality 100; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
