/*
 * Opens the favourites screen through MXAPI, waits for the list to show the one favourite the
 * server holds, then deletes it with a long press and OK, and checks that the server and then the
 * list are empty. titles measures and lays out the list at a fixed size on each call so its rows
 * exist as children, then collects the titles that are shown.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 42: the favourites screen lists what the server holds for the user; deleting one removes it there. */
public class FavoritesJobTest extends SignedIn {

    @Test
    public void favouritesHeldByTheServerShowAndOneIsDeleted() throws Exception {
        // viewFavorite's intent is taken from the application's shadow and built by hand.
        MXAPI.getInstance(app).viewFavorite();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MXCollectionActivity.class.getName(), open.getComponent().getClassName());
        MXCollectionActivity screen = Robolectric.buildActivity(MXCollectionActivity.class, open).setup().visible().get();
        ListView list = screen.findViewById(R.id.list);

        assertEquals(Collections.singletonList("Quarterly review slides are on the shared drive."),
                waitFor(() -> titles(list).isEmpty() ? null : titles(list)));

        // The long-click listener is called directly for row 0 instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok).performClick();
        CircleApis circleServer = CircleApis.of(server);
        waitFor(() -> circleServer.favoriteTitles(1002).isEmpty());
        // This wait is the reverse of the first: it yields the list only once it has become empty.
        assertEquals(Collections.emptyList(), waitFor(() -> titles(list).isEmpty() ? titles(list) : null));
    }

    private static List<String> titles(ListView list) {
        // 1080 by 4000 pixels is tall enough for every row of this test to be laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.thread_title);
            // Rows without a shown title view add nothing.
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
