/*
 * Opens the network list through MXAPI and walks its three tabs: the joined networks, the
 * organisation's, where an open network is joined and one that approves its members is asked for,
 * and the related ones. rows reads each adapter row's name and button word into one string, row
 * lays the list out at 720 by 1000 to get a child view to click, and tab clicks the switcher's
 * child tagged with the position.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;

import java.util.ArrayList;
import java.util.List;

import localserver.NetworkApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The kit's viewNetworkList opens the network list: the networks the user joined, then those of her organisation,
 * where she joins an open one and asks to join one that approves its members, then the related ones.
 */
public class NetListJobTest extends SignedIn {
    @Test
    public void networksListedJoinedAndAskedFor() throws Exception {
        MXAPI.getInstance(app).viewNetworkList();
        NetListActivity screen = Robolectric.buildActivity(NetListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertEquals(app.getString(R.string.mx_net_list), ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
        ListView list = screen.findViewById(R.id.list);
        // On the first tab the only row is the network the user already belongs to.
        waitFor(() -> rows(list).equals(List.of("Engineering guild Leave")));

        tab(screen, 1);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("Engineering guild Leave", "Sales leads Request to join", "Book club Request to join"), rows(list));
        // The lock shows only on the network that approves its members; the open one has none.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.lock).getVisibility());
        row(list, 2).findViewById(R.id.join_or_quit).performClick();
        // Joining the open network takes effect at once: its button turns to Leave and the server
        // lists the user as a member.
        waitFor(() -> rows(list).get(2).equals("Book club Leave"));
        assertTrue(NetworkApis.network(server, 23).getJSONArray("members").contains(1002));
        row(list, 1).findViewById(R.id.join_or_quit).performClick();
        // Asking to join the approving network makes it Pending, puts the user in its pending
        // list, and disables its button.
        waitFor(() -> rows(list).get(1).equals("Sales leads Pending"));
        assertTrue(NetworkApis.network(server, 22).getJSONArray("pending").contains(1002));
        assertTrue(!row(list, 1).findViewById(R.id.join_or_quit).isEnabled());

        tab(screen, 2);
        waitFor(() -> rows(list).equals(List.of("Partner Org suppliers Request to join")));
    }

    private static void tab(NetListActivity screen, int position) {
        // findViewWithTag compares tags with equals, so the tag must be an Integer equal to the
        // position.
        screen.findViewById(R.id.net_list_switcher).findViewWithTag(position).performClick();
    }

    private static View row(ListView list, int i) {
        // A ListView has children only after layout, so each call measures and lays it out first;
        // the index is a child index, which equals the adapter position only while the list is not
        // scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.getChildAt(i);
    }

    /** Each row's name and button word. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row, so the labels follow the adapter's
            // current data without any layout.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.net_name)).getText() + " " + ((Button) row.findViewById(R.id.join_or_quit)).getText());
        }
        return rows;
    }
}
