package com.welbefen.kit.internal.backlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.backlog.BackLog;

import java.time.Duration;

import localserver.TaskApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 51: the to-do list is a licensed module. The organisation's licence (from the server at login)
 * does not hold it, so the plugin says so and opens nothing; behind the check, the list the plugin
 * would open takes a new to-do and marks it done.
 */
public class BackLogJobTest extends SignedIn {
    @Test
    public void theToDoListRefusesAndBehindItsCheckTakesAToDo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXAppInfo info = new MXAppInfo();
        info.setAppID("gtasks");
        new BackLog().start(host, info, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());

        // Behind the check: the list the plugin would open; New, a reminder picked, saved through the
        // bottom button, listed, opened and marked done.
        AllBackLogActivity.start(host);
        ActivityController<AllBackLogActivity> listing = Robolectric.buildActivity(AllBackLogActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        AllBackLogActivity list = listing.get();
        shownSoon(list, "Call the logistics supplier");

        tap(list, list.findViewById(R.id.title_right_save_button));
        BackLogActivity editor = open(list);
        assertEquals("New to-do", ((TextView) editor.findViewById(R.id.title_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.mx_backlog_title_edit_text)).setText("Book the team dinner");
        tap(editor, editor.findViewById(R.id.trans_remind_layout));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(picker, picker.findViewById(R.id.tv_ok));
        tap(editor, editor.findViewById(R.id.mx_backlog_bottom_btn));
        JSONObject saved = waitFor(() -> TaskApis.tasks(server).stream()
                .filter(t -> "Book the team dinner".equals(t.getString("title"))).findFirst().orElse(null));
        assertEquals(1002, saved.getIntValue("userId"));
        assertEquals(1, saved.getJSONArray("remindTime").size());
        waitFor(editor::isFinishing);

        listing.pause().resume();
        View row = shownSoon(list, "Book the team dinner");
        tap(list, row);
        BackLogActivity detail = open(list);
        TextView bottom = detail.findViewById(R.id.mx_backlog_bottom_btn_text);
        assertEquals("Mark as done", bottom.getText().toString());

        // An end time picked in Edit (the next day), then the edit left by Back: the details' title again, and a
        // later save sends no end time.
        TextView title = detail.findViewById(R.id.title_name);
        edit(detail);
        tap(detail, detail.findViewById(R.id.trans_confirm_layout));
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        drag(wheels, wheels.findViewById(R.id.mx_wv_left), -100);
        tap(wheels, wheels.findViewById(R.id.tv_ok));
        assertTrue(((TextView) detail.findViewById(R.id.trans_confirm)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d+:00"));
        detail.onBackPressed();
        assertEquals("To-do details", title.getText().toString());
        edit(detail);
        tap(detail, detail.findViewById(R.id.mx_backlog_bottom_btn));
        waitFor(() -> "Mark as done".equals(bottom.getText().toString()));
        assertEquals(0, saved.getLongValue("endAt"));

        tap(detail, detail.findViewById(R.id.mx_backlog_bottom_btn));
        waitFor(() -> saved.getBooleanValue("completed"));
        waitFor(() -> "Mark as not done".equals(bottom.getText().toString()));
    }

    /** The screen the last tap opened. */
    private static BackLogActivity open(Activity from) throws InterruptedException {
        Intent intent = waitFor(shadowOf(from)::getNextStartedActivity);
        BackLogActivity next = Robolectric.buildActivity(BackLogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The details' more menu, its Edit. */
    private static void edit(BackLogActivity detail) {
        tap(detail, detail.findViewById(R.id.title_right_more));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's drag from the view's centre by dy, through the window. */
    private static void drag(View window, View view, float dy) {
        float[] centre = centre(window, view);
        float x = centre[0];
        float y = centre[1];
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at the view's centre, through the window, so it lands on whatever lies on top there. */
    private static void tap(Activity activity, View view) {
        tap(activity.getWindow().getDecorView(), view);
    }

    private static void tap(View window, View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        float[] centre = centre(window, view);
        float x = centre[0];
        float y = centre[1];
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The view's centre in the window's coordinates. */
    private static float[] centre(View window, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        window.getLocationInWindow(origin);
        return new float[] {at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f};
    }

    /** The text view with these words once the screen shows it (laid out as frames pass). */
    private static View shownSoon(Activity activity, String text) throws InterruptedException {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shown(activity.getWindow().getDecorView(), text);
        });
    }

    /** The shown text view on the screen with these words, or null. */
    private static View shown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
