package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import localserver.MeetingApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The main screen: the tabs MXConstants.tabMenuActivity names, with their labels; each tab's screen,
 * started from the Intent the tab gives, shows its content at phone size.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsJobTest extends SignedIn {
    @Test
    public void eachTabShowsItsContent() throws Exception {
        ClientTabActivity main = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        String[][] expected = {{"news", "News", "New office opens in Lyon"}, {"chat", "Messages", "Launch team"},
            {"app_center", "App centre", "Expenses"}, {"circle", "Circle", "Welcome to our new colleagues in Sales!"},
            {"workbench", "Workbench", null}, {"contacts", "Contacts", "All colleagues"}, {"mine", "Me", "My profile"}};
        for (String[] tab : expected) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tab[0]);
            assertEquals(tab[1], shadowOf(spec).getIndicatorLabel());
            Intent intent = shadowOf(spec).getContentAsIntent();
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            if (tab[2] != null) {
                waitFor(() -> shows(screen.getWindow().getDecorView(), tab[2]));
            } else {
                // The workbench (MXTabWebActivity) loads none while the licensed module im is off
                // (the stand-in licenses none), so the tab stays empty.
                waitFor(() -> true);
                assertEquals(0, ((ViewGroup) screen.findViewById(com.welbefen.kit.R.id.mx_container_layout)).getChildCount());
            }
        }
        // The meeting kit, started with the main screen, signs in at the Meetings app's server.
        waitFor(() -> MeetingApis.loggedIn(server, "10002"));
    }

    /** Whether a shown text view of the screen reads this text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
