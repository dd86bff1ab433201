package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.qr.QrCodeJobTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 37: from the working-status row of the user's profile, a working status and its auto-reply are
 * set on their screens, held by the server, shown on the row and when the screen opens again.
 */
public class WorkingStateJobTest extends SignedIn {
    private Intent statusScreen;

    @Test
    public void setsAStatusAndItsAutoReply() throws Exception {
        // The "me" settings screen's own row opens the profile, whose working-status row shows the server's state.
        Activity settings = Robolectric.buildActivity(SystemMeActivity.class).setup().get();
        settings.findViewById(R.id.my_detail_layout).performClick();
        Activity me = Robolectric.buildActivity(ContactDetailMeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View status = waitFor(() -> QrCodeJobTest.row(me.findViewById(R.id.detail_content_container), me.getString(R.string.mx_working_state)));
        TextView shown = status.findViewById(R.id.item_value);
        assertEquals(me.getString(R.string.mx_working_state_set), shown.getText().toString());
        status.findViewById(R.id.item_container).performClick();
        statusScreen = shadowOf(me).getNextStartedActivity();
        MXWorkingStateActivity screen = open();
        // The states alternate between the columns: Working, Busy, On leave on the right.
        View busy = row(screen, R.id.rvRight, 1);
        assertEquals("Busy", ((TextView) busy.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, busy.findViewById(R.id.llTime).getVisibility());
        busy.performClick();
        // The row is drawn selected on the next frame; save takes the selected row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        screen.findViewById(R.id.title_right_save_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Busy", shown.getText().toString());

        // Opened again: the server's active state is Busy, shown with its end time (two hours on by default).
        screen = open();
        busy = row(screen, R.id.rvRight, 1);
        assertEquals(View.VISIBLE, busy.findViewById(R.id.llTime).getVisibility());
        assertTrue(((TextView) busy.findViewById(R.id.tvSetTime)).getText().toString()
                .startsWith(screen.getString(R.string.mx_working_state_time_end_to)));
        assertEquals(View.GONE, row(screen, R.id.rvLeft, 0).findViewById(R.id.llOnLine).getVisibility());

        busy.findViewById(R.id.llContent).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        MXWorkingStateAutoReplyActivity reply = Robolectric.buildActivity(MXWorkingStateAutoReplyActivity.class, edit).setup().get();
        View replySwitch = reply.findViewById(R.id.switchReply);
        replySwitch.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        ((EditText) reply.findViewById(R.id.etContent)).setText("  With a customer until three  ");
        reply.findViewById(R.id.title_right_save_button).performClick();
        waitFor(reply::isFinishing);

        screen = open();
        TextView content = row(screen, R.id.rvRight, 1).findViewById(R.id.tvContent);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(screen.getString(R.string.mx_working_state_set_auto_content_pre) + "With a customer until three",
                content.getText().toString());
    }

    /** The screen as the profile's row opens it, once both columns show their three states. */
    private MXWorkingStateActivity open() throws InterruptedException {
        MXWorkingStateActivity screen = Robolectric.buildActivity(MXWorkingStateActivity.class, statusScreen).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return ((RecyclerView) screen.findViewById(R.id.rvLeft)).getChildCount() == 3
                    && ((RecyclerView) screen.findViewById(R.id.rvRight)).getChildCount() == 3;
        });
        return screen;
    }

    private static View row(MXWorkingStateActivity screen, int column, int index) {
        return ((RecyclerView) screen.findViewById(column)).getChildAt(index);
    }
}
