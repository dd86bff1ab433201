package com.welbefen.kit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 11: the devices the account is signed in on are listed, and logging the desktop out drops it on the server. */
public class DeviceLoginStatusJobTest extends SignedIn {
    @Test
    public void logsAnotherDeviceOut() throws Exception {
        // As MXChatActivity opens it from the "signed in on the desktop" bar.
        Intent intent = new Intent(app, DeviceLoginStatusActivity.class);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        intent.putExtra("mxkit_pc_login_status", true);
        DeviceLoginStatusActivity screen = Robolectric.buildActivity(DeviceLoginStatusActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_mx_activity_login_status_list);

        // This phone first (marked current, no log-out button), the browser last; the TV is no client kind shown.
        List<String> rows = waitFor(() -> rows(list, 3));
        assertEquals("LI-NA-PC", rows.get(1));
        assertEquals("Chrome 131", rows.get(2));
        View phone = list.getChildAt(0);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.mx_activity_login_status_current_device).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.mx_activity_login_status_logout_btn).getVisibility());

        ArrayList<View> logOut = new ArrayList<>();
        list.getChildAt(1).findViewsWithText(logOut, "Log out", View.FIND_VIEWS_WITH_TEXT);
        logOut.get(0).performClick();
        // The list is loaded again from the server, which no longer holds the desktop.
        List<String> after = waitFor(() -> rows(list, 2));
        assertEquals(rows.get(0), after.get(0));
        assertEquals("Chrome 131", after.get(1));
    }

    /** The device names the list shows, once it shows this many rows. */
    private static List<String> rows(RecyclerView list, int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (list.getChildCount() != count) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.mx_activity_login_status_device_name)).getText()));
        }
        return names;
    }
}
