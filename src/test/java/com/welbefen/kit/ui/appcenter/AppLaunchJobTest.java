package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 44: tapping a URL app on the app-centre tab opens the app's web container on the app's URL
 * (a relative URL is taken from the app's server).
 */
public class AppLaunchJobTest extends SignedIn {
    @Test
    public void tappingAUrlAppOpensItsPageInTheWebContainer() throws Exception {
        MXAppCenterActivity centre = Robolectric.buildActivity(MXAppCenterActivity.class,
                new Intent(app, MXAppCenterActivity.class)).setup().get();
        GridView grid = centre.findViewById(R.id.mx_gridview);
        int notices = waitFor(() -> position(grid, "Notices"));

        grid.performItemClick(grid.getAdapter().getView(notices, null, grid), notices, notices);

        Intent web = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/h5/notice/index.html", web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        assertEquals("Notices", web.getStringExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME"));
    }

    public static Integer position(GridView grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.brand_service_nickname);
            if (label != null && name.contentEquals(label.getText())) {
                return i;
            }
        }
        return null;
    }
}
