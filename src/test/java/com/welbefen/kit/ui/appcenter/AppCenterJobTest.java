package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.AppCenterApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 43: the app-centre tab shows the apps the user has added on the server; from its "more" tile the
 * all-apps screen adds three more, and the server records them among the user's added apps; their
 * category then shows on the tab and opens with them; the offline app among them is installed from
 * the tab's upgrade list.
 */
public class AppCenterJobTest extends SignedIn {
    @Test
    public void theTabShowsTheAddedAppsAndAddsOne() throws Exception {
        // The tab's own Intent (ClientTabActivity.addTab); Robolectric cannot host a TabActivity's embedded screens.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<?> listeners = new ArrayList<>(AppCenterController.getInstance().getInstallListenerList());
        ActivityController<MXAppCenterActivity> tab = Robolectric.buildActivity(MXAppCenterActivity.class,
                new Intent(app, MXAppCenterActivity.class)).setup();
        MXAppCenterActivity centre = tab.get();
        GridView grid = centre.findViewById(R.id.mx_gridview);
        String more = app.getString(R.string.mx_work_circle_message_item_more);
        // While it asks the server for the user's apps, the tab shows the apps it holds unsorted (the
        // Services category among them when the full list came first); then the added apps and only
        // the categories holding one of them.
        Set<String> added = new HashSet<>(Arrays.asList("Notices", "Expenses", more));
        waitFor(() -> added.equals(new HashSet<>(names(grid))) ? true : null);
        assertEquals(3, names(grid).size());
        assertNoToDoStrip(centre);

        int moreAt = names(grid).indexOf(more);
        grid.performItemClick(tile(grid, moreAt), moreAt, moreAt);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppsActivity.class.getName(), next.getComponent().getClassName());
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class, next).setup().get();
        GridView allGrid = all.findViewById(R.id.mx_all_apps);
        waitFor(() -> names(allGrid).contains("Library") ? true : null);
        // The added apps' panel is the edit mode's: hidden until Edit.
        assertEquals(View.GONE, all.findViewById(R.id.mx_added_app_panel).getVisibility());

        all.findViewById(R.id.title_right_cancel_button).performClick();
        assertEquals(View.VISIBLE, all.findViewById(R.id.mx_added_app_panel).getVisibility());
        // In edit mode an app not yet added shows its add mark.
        View add = tile(allGrid, names(allGrid).indexOf("Library")).findViewById(R.id.add_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertNotNull(((ImageView) add).getDrawable());
        add.performClick();
        waitFor(() -> true);
        tile(allGrid, names(allGrid).indexOf("Canteen")).findViewById(R.id.add_btn).performClick();
        waitFor(() -> true);
        for (int i = 0; i < allGrid.getAdapter().getCount(); i++) { // the grid holds placeholders among its tiles
            if ("Leave".contentEquals(((TextView) tile(allGrid, i).findViewById(R.id.brand_service_nickname)).getText())) {
                tile(allGrid, i).findViewById(R.id.add_btn).performClick();
            }
        }
        waitFor(() -> true);
        all.findViewById(R.id.title_right_cancel_button).performClick();
        waitFor(() -> AppCenterApis.addedAppIds(server, "10002").contains("leave") ? true : null);
        assertEquals(new HashSet<>(Arrays.asList("library", "canteen", "leave", "notice", "expense")),
                new HashSet<>(AppCenterApis.addedAppIds(server, "10002")));

        // Library and Canteen are of the Services category: the tab shows the category, each tile
        // with the default icon (the server holds none), and the category opens with them.
        Set<String> withServices = new HashSet<>(Arrays.asList("Notices", "Expenses", "Leave", "Services", more));
        waitFor(() -> withServices.equals(new HashSet<>(names(grid))) ? true : null);
        // Leave, an offline app not yet on the device and smaller than the app centre's automatic
        // download limit, is asked for in the tab's upgrade list and installed from its answer.
        waitFor(() -> AppcenterUtils.getAPPVsrsionCode(app, "leave") == 2);
        assertDefaultIcons(grid);
        int servicesAt = names(grid).indexOf("Services");
        // The tab ignores a tap within a second of its last one (MXAppCenterView's double-tap guard),
        // which a fast machine reaches here from the tap on More.
        Thread.sleep(1000);
        waitFor(() -> true);
        grid.performItemClick(tile(grid, servicesAt), servicesAt, servicesAt);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppCenterCategoryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AppCenterCategoryActivity> opened = Robolectric.buildActivity(AppCenterCategoryActivity.class, next).setup().visible();
        AppCenterCategoryActivity category = opened.get();
        GridView categoryGrid = category.findViewById(R.id.app_center_view).findViewById(R.id.mx_gridview);
        waitFor(() -> names(categoryGrid).size() == 2 ? true : null);
        assertEquals(Arrays.asList("Library", "Canteen"), names(categoryGrid));
        assertEquals("Services", ((TextView) category.findViewById(R.id.title)).getText().toString());
        assertDefaultIcons(categoryGrid);
        assertNoToDoStrip(category);
        // Closed, the two screens leave no install listener on the shared controller.
        opened.destroy();
        tab.destroy();
        assertEquals(listeners, AppCenterController.getInstance().getInstallListenerList());
    }

    /** The to-do's week strip and panels stay hidden: the to-do (licensed gtasks) is off. */
    private static void assertNoToDoStrip(Activity screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.mx_calendar_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mx_backlog_layout).getVisibility());
    }

    /** Each app's tile shows the app centre's default icon, the apps having none of their own. */
    private static void assertDefaultIcons(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = tile(grid, i);
            TextView name = tile.findViewById(R.id.brand_service_nickname);
            if (name.getText().length() > 0 && !grid.getContext().getString(R.string.mx_work_circle_message_item_more).contentEquals(name.getText())) {
                ImageView icon = tile.findViewById(R.id.app_avatar_iv);
                assertEquals(name.getText().toString(), R.drawable.mx_brand_default_head, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The names on the grid's tiles, placeholders left out. */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tile = tile(grid, i);
            View info = tile.findViewById(R.id.app_info_container);
            TextView name = tile.findViewById(R.id.brand_service_nickname);
            if (name != null && (info == null || info.getVisibility() == View.VISIBLE) && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
