/*
 * Composes a poll, a task and an event through the circle manager's menu entries, then answers
 * each one from a fresh circle feed and checks every change in the local server's stored modules.
 * Each composer and each of its item screens is started for a result; the test builds every screen
 * from its recorded intent and returns its result with receiveResult, so the composer takes in
 * items as it would on a device. Dates are set through pick, which drags the open picker's left
 * wheel by a number of rows and confirms. Last, the task's title is edited through the feed's
 * Modify, and the save-text screen is opened to check its counter and button.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.NewMessageActionActivity;
import com.welbefen.kit.internal.circle.NewMessagePollActivity;
import com.welbefen.kit.internal.circle.NewMessagePollItemActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskItemActivity;
import com.welbefen.kit.internal.circle.NewTextMessageJobTest;
import com.welbefen.kit.internal.circle.UpdateMessageTaskActivity;
import com.welbefen.kit.internal.common.GroupSelectActivity;
import com.welbefen.kit.internal.common.SaveTextActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.view.wheel.WheelView;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Posts of other kinds, from the circle's menu (the kit's CircleManager): a poll with two options, a task with two
 * check items and an event are held as their composers send them; in the feed a vote, a ticked item, an event's answer
 * and a task's changes reach the url each post carries.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CirclePostKindsJobTest extends SignedIn {

    @Test
    public void pollTaskAndEventArePostedAndAnswered() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        CircleManager menu = MXUIEngine.getInstance().getCircleManager();
        CircleApis circleServer = CircleApis.of(server);

        // A poll: its subject, two options, its end tomorrow.
        menu.poll(circle, app.getString(R.string.circle_menu_poll));
        // The poll screen was started for a result; the composer is built from that recorded
        // intent.
        Intent pollIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        NewMessagePollActivity poll = Robolectric.buildActivity(NewMessagePollActivity.class, pollIntent).setup().visible().get();
        ((EditText) poll.findViewById(R.id.poll_theme)).setText("Where shall we hold the offsite?");
        for (String option : new String[] {"By the lake", "In the hills"}) {
            // The app drops a second start of one screen within a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            poll.findViewById(R.id.click_add).performClick();
            Intent itemIntent = shadowOf(poll).getNextStartedActivityForResult().intent;
            NewMessagePollItemActivity item = Robolectric.buildActivity(NewMessagePollItemActivity.class, itemIntent).setup().visible().get();
            ((EditText) item.findViewById(R.id.poll_item_content)).setText(option);
            item.findViewById(R.id.title_right_button).performClick();
            // Handing the item screen's result back is what adds the option to the poll; the later
            // check of the stored options depends on it.
            shadowOf(poll).receiveResult(itemIntent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        }
        poll.findViewById(R.id.poll_confirm_item).performClick();
        // The end-date picker opened by poll_confirm_item is set one day ahead.
        pick(1);
        // Sent to: the user's circles, All members ticked; it stays the one.
        poll.findViewById(R.id.send_contact).performClick();
        Intent toIntent = shadowOf(poll).getNextStartedActivityForResult().intent;
        GroupSelectActivity to = Robolectric.buildActivity(GroupSelectActivity.class, toIntent).setup().visible().get();
        ListView circles = to.findViewById(R.id.list);
        // Waits for the circle list to load, keyed on one of its rows, before the All members row
        // is read.
        waitFor(() -> OneToOneChatJobTest.rowShowing(circles, "Book club") != null);
        View all = OneToOneChatJobTest.rowShowing(circles, "All members");
        // Accepts the tick if the view and all its parents are shown, or if the tick's own
        // visibility is VISIBLE, which holds even while an ancestor is still hidden.
        assertTrue(all.findViewById(R.id.group_checked).isShown() || all.findViewById(R.id.group_checked).getVisibility() == View.VISIBLE);
        // Leaves through the title's left button with the preselected circle unchanged.
        to.findViewById(R.id.title_left_button).performClick();
        NewTextMessageJobTest.send(poll);
        // newestModule gives the newest stored poll for id 1002 as JSON, and waitFor hands it back
        // once it is available.
        JSONObject held = waitFor(() -> circleServer.newestModule(1002, "poll"));
        assertEquals("Where shall we hold the offsite?", held.getString("title"));
        // names keeps the JSON array's order, so the options must be stored in the order they were
        // added.
        assertEquals(Arrays.asList("By the lake", "In the hills"), names(held.getJSONArray("options"), "name"));

        // A task: two check items, the first due in two days and done by Zhang Wei.
        menu.createTask(circle, app.getString(R.string.circle_menu_create_task));
        Intent taskIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        NewMessageTaskActivity task = Robolectric.buildActivity(NewMessageTaskActivity.class, taskIntent).setup().visible().get();
        ((EditText) task.findViewById(R.id.task_theme)).setText("Prepare the offsite");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String content : new String[] {"Book the venue", "Send the invitations"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            task.findViewById(R.id.task_click_add).performClick();
            Intent itemIntent = shadowOf(task).getNextStartedActivityForResult().intent;
            NewMessageTaskItemActivity item = Robolectric.buildActivity(NewMessageTaskItemActivity.class, itemIntent).setup().visible().get();
            ((EditText) item.findViewById(R.id.single_task_content)).setText(content);
            // Only the first item gets a due date and an assignee; the second keeps its defaults.
            if (content.startsWith("Book")) {
                item.findViewById(R.id.single_task_completed_date).performClick();
                // The first item's due date is set two days ahead.
                pick(2);
                item.findViewById(R.id.single_task_director).performClick();
                Intent contacts = shadowOf(item).getNextStartedActivityForResult().intent;
                // The contact picker is never run: its result is delivered directly as a
                // ContactsResult holding one person under the key result_for_choice.
                shadowOf(item).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked(1001, "Zhang Wei")));
            }
            item.findViewById(R.id.title_right_button).performClick();
            shadowOf(task).receiveResult(itemIntent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        }
        NewTextMessageJobTest.send(task);
        JSONObject held2 = waitFor(() -> circleServer.newestModule(1002, "mini_task"));
        assertEquals("Prepare the offsite", held2.getString("title"));
        assertEquals(Arrays.asList("Book the venue", "Send the invitations"), names(held2.getJSONArray("check_items"), "content"));
        // The assignee id is stored as a string, so it is compared with "1001" and not with the
        // int passed to picked.
        assertEquals("1001", held2.getJSONArray("check_items").getJSONObject(0).getString("assignee_id"));

        // An event: from the day after tomorrow to the day after, answers by tomorrow.
        menu.setupActivity(circle, app.getString(R.string.circle_menu_activity));
        Intent eventIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        NewMessageActionActivity event = Robolectric.buildActivity(NewMessageActionActivity.class, eventIntent).setup().visible().get();
        ((EditText) event.findViewById(R.id.action_theme)).setText("Offsite kick-off");
        event.findViewById(R.id.action_start_item).performClick();
        // The start is set two days ahead, the end three days ahead and the answer deadline one
        // day ahead, each through its own picker.
        pick(2);
        event.findViewById(R.id.action_end_item).performClick();
        pick(3);
        event.findViewById(R.id.action_confirm_item).performClick();
        pick(1);
        ((EditText) event.findViewById(R.id.action_location)).setText("Lakeside hall");
        ((EditText) event.findViewById(R.id.action_content)).setText("Plans for the year, then dinner.");
        NewTextMessageJobTest.send(event);
        JSONObject held3 = waitFor(() -> circleServer.newestModule(1002, "event"));
        assertEquals("Lakeside hall", held3.getString("location"));

        // The feed: the three posts; a vote for the hills, the venue ticked, the event answered.
        MXCircleActivity feedScreen = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        ListView feed = feedScreen.findViewById(R.id.swipe_target);
        View pollRow = waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "Where shall we hold the offsite?"));
        ViewGroup options = pollRow.findViewById(R.id.vote_radio_group);
        // Child 1 of the radio group is the second option, In the hills; the votes object then
        // maps the voter id "1002" to that index as "1".
        options.getChildAt(1).performClick();
        pollRow.findViewById(R.id.vote_button).performClick();
        waitFor(() -> "1".equals(circleServer.newestModule(1002, "poll").getJSONObject("votes").getString("1002")));

        // In the feed, task and event titles are shown between # marks.
        View taskRow = OneToOneChatJobTest.rowShowing(feed, "#Prepare the offsite#");
        ((ViewGroup) taskRow.findViewById(R.id.uncompleted_cells)).getChildAt(0).findViewById(R.id.cell_check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> circleServer.newestModule(1002, "mini_task").getJSONArray("check_items").getJSONObject(0).getBooleanValue("checked"));

        View eventRow = OneToOneChatJobTest.rowShowing(feed, "#Offsite kick-off#");
        eventRow.findViewById(R.id.answer_button).performClick();
        Dialog answers = ShadowDialog.getLatestDialog();
        answers.findViewById(R.id.yes).performClick();
        // The yes answer adds "1002" to responses.yes.ids.
        waitFor(() -> circleServer.newestModule(1002, "event").getJSONObject("responses").getJSONObject("yes").getJSONArray("ids").contains("1002"));

        // The task's sender changes its title from the feed's Modify.
        taskRow = waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "#Prepare the offsite#"));
        taskRow.findViewById(R.id.circle_btn_modify).performClick();
        // Modify starts the update screen for a result from the feed's activity.
        Intent modifyIntent = shadowOf(feedScreen).getNextStartedActivityForResult().intent;
        UpdateMessageTaskActivity modify = Robolectric.buildActivity(UpdateMessageTaskActivity.class, modifyIntent).setup().visible().get();
        EditText title = modify.findViewById(R.id.task_theme);
        // The update screen starts prefilled with the stored title.
        assertEquals("Prepare the offsite", title.getText().toString());
        title.setText("Prepare the spring offsite");
        NewTextMessageJobTest.send(modify);
        waitFor(() -> "Prepare the spring offsite".equals(circleServer.newestModule(1002, "mini_task").getString("title")));
        // Changing the title must leave both check items in place.
        assertEquals(2, circleServer.newestModule(1002, "mini_task").getJSONArray("check_items").size());

        // The strongbox's text screen (nothing in the app starts it) shares the composer's layout, whose scroll it fills.
        SaveTextActivity.start(feedScreen, 7);
        SaveTextActivity box = Robolectric.buildActivity(SaveTextActivity.class, shadowOf(feedScreen).getNextStartedActivityForResult().intent).setup().visible().get();
        ((EditText) box.findViewById(R.id.text)).setText("Door code 4711");
        // The counter shows the characters typed against the limit: "Door code 4711" is 14
        // characters, which gives 14/2000.
        assertEquals("14/2000", ((TextView) box.findViewById(R.id.count_tips)).getText().toString());
        // The right title button reads as the save string here.
        assertEquals(app.getString(R.string.mx_save), ((TextView) box.findViewById(R.id.title_right_button)).getText().toString());
    }

    /**
     * Reads one field from each element and keeps the array's order; each element must be a JSON
     * object, or the cast fails.
     */
    private static List<String> names(JSONArray items, String field) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            names.add(((JSONObject) o).getString(field));
        }
        return names;
    }

    private static ContactsResult picked(int id, String name) {
        WBPersonPO person = new WBPersonPO();
        person.setId(id);
        person.setName(name);
        ContactsResult result = new ContactsResult();
        // The List.of result is copied into an ArrayList so that the result holds a mutable list.
        result.setPersonResult(new ArrayList<>(List.of(person)));
        // The department list is set empty rather than left unset.
        result.setDepartmentResult(new ArrayList<>());
        return result;
    }

    /** In the open date and hour picker, the day this many days ahead, confirmed. */
    private static void pick(int daysAhead) {
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView days = picker.findViewById(R.id.mx_wv_left);
        // All three touch events share one timestamp, so the drag is instantaneous.
        long now = SystemClock.uptimeMillis();
        // A fifth of the wheel's height is taken as one row, with 100 as the step while the wheel
        // has no height. For example, a height of 500 gives a step of 100, so pick(2) drags from y
        // 1000 to 800.
        float step = days.getHeight() > 0 ? days.getHeight() / 5f : 100;
        // The down, move and up events at x 10 form a single upward drag of daysAhead steps.
        days.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        days.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 1000 - daysAhead * step, 0));
        days.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000 - daysAhead * step, 0));
        // tv_ok confirms whatever day the wheel now shows.
        picker.findViewById(R.id.tv_ok).performClick();
    }
}
