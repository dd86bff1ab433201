package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.MeetingApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen: the tabs MXConstants.tabMenuActivity names, with their labels; each tab's screen starts from the Intent the tab gives. */
public class MainTabsJobTest extends SignedIn {
    @Test
    public void theMainScreenHostsTheNamedTabs() throws Exception {
        ClientTabActivity main = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        List<String> labels = new ArrayList<>();
        List<String> screens = new ArrayList<>();
        for (String tag : Arrays.asList("news", "chat", "app_center", "circle", "workbench", "contacts", "mine")) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
            labels.add(shadowOf(spec).getIndicatorLabel());
            Intent intent = shadowOf(spec).getContentAsIntent();
            screens.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            waitFor(() -> true);
            assertFalse(intent.getComponent().getClassName(), screen.isFinishing());
        }
        // The meeting kit, started with the main screen, signs in at the Meetings app's server.
        waitFor(() -> MeetingApis.loggedIn(server, "10002"));
        assertEquals(Arrays.asList("News", "Messages", "App centre", "Circle", "Workbench", "Contacts", "Me"), labels);
        assertEquals(Arrays.asList("MXNewsActivity", "MXChatActivity", "MXWorkBenchActivity", "MXCircleActivity",
                "MXNewAppCenterActivity", "MXContactsActivity", "MineActivity"), screens);
    }
}
