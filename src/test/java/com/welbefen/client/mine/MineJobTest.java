package com.welbefen.client.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.api.MXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Me tab opens each screen filed under "me", and its last row logs out and goes back to the login screen. */
public class MineJobTest extends SignedIn {
    @Test
    public void eachRowOpensItsScreenAndTheLastLogsOut() throws Exception {
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            list.performItemClick(null, i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            opened.add(next.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("SystemMeActivity", "MXCollectionNewActivity", "MXCommunityListActivity",
                "SystemSettingMessageNotificationActivity", "SystemSettingDisturbActivity", "MXChatHistoryRecoverActivity",
                "MXDeviceManagerActivity", "ChangePasswordAuthenticationActivity", "SystemSettingGesturePasswordActivity",
                "SystemChangeSkinActivity", "FontSettingActivity", "SystemAppSettingActivity", "MXWebCoreSettingActivity",
                "ContactsConfigActivity", "CleanCacheActivity", "SystemAboutPrivacyActivity", "SystemAboutActivity"), opened);

        int logout = list.getAdapter().getCount() - 1;
        assertEquals("Log out", list.getAdapter().getItem(logout));
        list.performItemClick(null, logout, logout);
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("finish", main.getAction());
        assertFalse(server.signedIn("10002"));
        assertNull(MXAPI.getInstance(app).currentUser());
    }
}
