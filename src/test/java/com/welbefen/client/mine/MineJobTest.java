/*
 * Tests the Me tab's list and offers two static helpers that other tests use to reach a screen
 * through it. The list is taken as the first child of the activity's content view. Rows are
 * clicked by position, and each started screen is read from the application's shadow, which hands
 * out started activities in order. The test extends SignedIn and uses its app field.
 */
package com.welbefen.client.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Me tab opens each screen filed under "me"; its last row logs out (LogoutJobTest). */
public class MineJobTest extends SignedIn {
    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        // Assumes the ListView is the content view's first child; tapRow relies on the same
        // layout.
        ListView list = (ListView) ((ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        List<String> opened = new ArrayList<>();
        // Stops one row short because the last row is logout; it is checked by label at the end
        // instead of being clicked.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            // With no row view given, position and id are both passed as i.
            list.performItemClick(null, i, i);
            // Reading one started Intent per click keeps the names in the same order as the rows;
            // a row that starts nothing would make this null and throw on the next line.
            Intent next = shadowOf(app).getNextStartedActivity();
            // The greedy pattern strips everything up to the last dot, so com.a.SystemMeActivity
            // becomes SystemMeActivity.
            opened.add(next.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("SystemMeActivity", "MXCollectionNewActivity", "MXCommunityListActivity",
                "SystemSettingMessageNotificationActivity", "SystemSettingDisturbActivity", "MXChatHistoryRecoverActivity",
                "MXDeviceManagerActivity", "ChangePasswordAuthenticationActivity", "SystemSettingGesturePasswordActivity",
                "SystemChangeSkinActivity", "FontSettingActivity", "SystemAppSettingActivity", "MXWebCoreSettingActivity",
                "ContactsConfigActivity", "CleanCacheActivity", "SystemAboutPrivacyActivity", "SystemAboutActivity"), opened);
        assertEquals(app.getString(R.string.logout), list.getAdapter().getItem(list.getAdapter().getCount() - 1));
    }

    /** The user taps the Me tab's row with this label; returns the Me tab. */
    public static MineActivity tapRow(Application app, int label) {
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView list = (ListView) ((ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        int at = 0;
        // Compares each adapter item with the label's string and has no end check, so the label
        // must be present in the list.
        while (!app.getString(label).equals(list.getAdapter().getItem(at))) {
            at++;
        }
        // Only clicks; callers read the started Intent from the application's shadow themselves,
        // as open does.
        list.performItemClick(null, at, at);
        return me;
    }

    /** The screen the Me tab's row with this label opens, started from the Intent it gives. */
    public static <T extends android.app.Activity> T open(Application app, int label, Class<T> screen) {
        tapRow(app, label);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails unless the row started the expected class; the screen is then built from that
        // Intent and made visible, which attaches its window.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }
}
