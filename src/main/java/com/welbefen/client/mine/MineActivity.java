/*
 * Builds the tab as two parallel lists. Each row call adds a label string and its Runnable at the
 * same index. The ListView shows the labels through an ArrayAdapter, and the tapped position picks
 * the action to run. The order of the row calls in onCreate is the order on screen. The API object
 * and the current user are fetched once in onCreate and captured by the row lambdas.
 */
package com.welbefen.client.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.activity.SystemAboutActivity;
import com.welbefen.client.activity.SystemAboutPrivacyActivity;
import com.welbefen.client.activity.SystemAppSettingActivity;
import com.welbefen.client.activity.SystemChangeSkinActivity;
import com.welbefen.client.activity.SystemSettingDisturbActivity;
import com.welbefen.client.activity.SystemSettingMessageNotificationActivity;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.ContactsConfigActivity;
import com.welbefen.kit.internal.common.FontSettingActivity;
import com.welbefen.kit.internal.common.MXChatHistoryRecoverActivity;
import com.welbefen.kit.internal.common.MXDeviceManagerActivity;
import com.welbefen.kit.internal.common.MXWebCoreSettingActivity;
import com.welbefen.kit.internal.common.SystemMeActivity;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.android.chat.ChatPluginCollection;
import com.welbefen.kit.plugin.android.maintain.CleanCacheActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginHelper2;

/**
 * The "me" tab: one row for each screen filed under "me" (the profile, favourites, organisations,
 * settings, security, cache, about), opened through the starters the code has, and logging out.
 */
public class MineActivity extends RootActivity {
    /**
     * labels.get(i) is shown at position i and actions.get(i) runs when that position is tapped;
     * only row adds to either list, so the two stay the same length.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MXAPI api = MXAPI.getInstance(this);
        // Read once, when the screen is created; the change-password row uses this object, not a
        // fresh lookup.
        MXCurrentUser user = api.currentUser();
        row(R.string.mine_profile, () -> open(SystemMeActivity.class));
        row(R.string.mine_favorites, () -> ChatPluginCollection.openCollection(this, null));
        row(R.string.mine_organisations, () -> MXCommunityListActivity.start(this));
        row(R.string.mine_notifications, () -> open(SystemSettingMessageNotificationActivity.class));
        row(R.string.mine_do_not_disturb, () -> open(SystemSettingDisturbActivity.class));
        // three years back, the recovery screen's own default
        row(R.string.mine_history_recover, () -> MXChatHistoryRecoverActivity.start(this, 3));
        row(R.string.mine_devices, () -> open(MXDeviceManagerActivity.class));
        // user.getLoginName() and user.getMobile() run when the row is tapped, on the user object
        // captured above.
        row(R.string.mine_change_password, () -> api.changePasswordAuthentication(this,
                MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_OLD_PWD, user.getLoginName(), user.getMobile()));
        row(R.string.mine_gesture_password, () -> open(SystemSettingGesturePasswordActivity.class));
        row(R.string.mine_skin, () -> open(SystemChangeSkinActivity.class));
        row(R.string.mine_font, () -> open(FontSettingActivity.class));
        row(R.string.mine_app_center_layout, () -> open(SystemAppSettingActivity.class));
        row(R.string.mine_web_core, () -> MXWebCoreSettingActivity.start(this));
        row(R.string.mine_contacts_config, () -> api.contactsConfig(this));
        row(R.string.mine_clean_cache, () -> open(CleanCacheActivity.class));
        row(R.string.mine_privacy, () -> open(SystemAboutPrivacyActivity.class));
        row(R.string.mine_about, () -> open(SystemAboutActivity.class));
        // Added last, so logout is the bottom row.
        row(R.string.logout, () -> LoginHelper2.logout(this));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // This lookup is correct only because the adapter's data is labels, whose indices match
        // actions. A label added without its action would shift every later tap onto the wrong
        // screen.
        list.setOnItemClickListener((parent, view, position, id) -> actions.get(position).run());
        setContentView(list);
    }

    /**
     * The string resource is resolved now, and each call appends, so call order is display order.
     */
    private void row(int label, Runnable action) {
        labels.add(getString(label));
        actions.add(action);
    }

    /**
     * A plain explicit intent with no extras, used for screens that are opened without arguments.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
