package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 44: tapping a URL app on the app-centre tab opens the app's web container on the app's URL
 * (a relative URL is taken from the app's server); an app routed to the native workbench opens it.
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

        // An app routed to the native workbench opens it on a screen of its own: the user's apps,
        // then the categories' tabs.
        UrlAppLaunchHelper.getInstance().launchAnyUrl(centre, null, "native://mx_workbench_native", null, false);
        Intent workbench = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MXNewAppCenterMineActivity.class.getName(), workbench.getComponent().getClassName());
        MXNewAppCenterMineActivity mine = Robolectric.buildActivity(MXNewAppCenterMineActivity.class, workbench).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<String> words = texts(mine.getWindow().getDecorView(), new ArrayList<>());
            return words.contains("Notices") && words.contains("Services");
        });
    }

    /** The words the screen shows. */
    private static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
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
