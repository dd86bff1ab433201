package com.welbefen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.ui.MXTabActivity;
import com.welbefen.kit.ui.appcenter.MXNewAppCenterActivity;
import com.welbefen.kit.ui.appcenter.MXWorkBenchActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.news.activity.MXNewsActivity;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityCallbackBase;
import unnamed.AppUpdateChecker;
import unnamed.LoginHelper2;
import unnamed.PopupMessageHelper;

/**
 * Main tab screen opened after login. Action "finish" (logout, conflict, password change, force
 * exit) and "master_clear" end it; unless the exit is forced, the login screen opens with the
 * extras passed in (error_message, app2app ones). Otherwise the extras pick a tab, a chat or an app.
 */
public class ClientTabActivity extends MXTabActivity implements MXKit.MXTabUIListener {
    private static final String TAB_NEWS = "news";
    private static final String TAB_CHAT = "chat";
    private static final String TAB_WORKBENCH = "workbench";
    private static final String TAB_CONTACTS = "contacts";
    private static final String TAB_APP_CENTER = "app_center";
    private static final String TAB_CIRCLE = "circle";
    private static final String TAB_MINE = "mine";

    private TabHost tabHost;

    /** The push of a new or minimum version: asks the server and offers the upgrade. */
    private final BroadcastReceiver newVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AppUpdateChecker().checkUpdate(ClientTabActivity.this, true, new ActivityCallbackBase(ClientTabActivity.this));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (leaveIfEnded(getIntent())) {
            return;
        }
        MXKit.getInstance().setTabActivityInstance(this);
        MXKit.getInstance().setTabUIListener(this);
        // The client now exists: a meeting-status check put off until then runs (VideoEventServices).
        EventBus.getDefault().post(new MXEvent(MXConstants.MXEventBusAction.ACTION_MONITORING_INCOMING_CALLS, null));
        tabHost = getTabHost();
        addTabs();
        registerReceiver(newVersionReceiver, new IntentFilter("com.welbefen.client.refrsh.new.version"),
                MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (leaveIfEnded(intent)) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopupMessageHelper.getInstance().dismissPopupsOnTabActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (MXKit.getInstance().getTabActivityInstance() == this) {
            MXKit.getInstance().setTabActivityInstance(null);
        }
        if (tabHost != null) {
            unregisterReceiver(newVersionReceiver);
        }
        super.onDestroy();
    }

    /**
     * Ends this screen when the session is over or nobody is logged in. A forced exit just
     * closes; otherwise the login screen opens with this intent's extras.
     */
    private boolean leaveIfEnded(Intent intent) {
        String action = intent.getAction();
        boolean ended = "finish".equals(action) || "master_clear".equals(action);
        if (!ended && MXAPI.getInstance(this).currentUser() != null) {
            return false;
        }
        if (!intent.getBooleanExtra("force_quit_app", false)) {
            Intent login = LoginHelper2.getInstance().getLoginIntent(this);
            if (intent.getExtras() != null) {
                login.putExtras(intent.getExtras());
            }
            startActivity(login);
        }
        finish();
        return true;
    }

    /** The screens MXConstants.tabMenuActivity names, in its order. */
    private void addTabs() {
        addTab(TAB_NEWS, R.string.client_tab_news, MXNewsActivity.class);
        addTab(TAB_CHAT, R.string.client_tab_chat, MXChatActivity.class);
        addTab(TAB_APP_CENTER, R.string.client_tab_app_center, MXWorkBenchActivity.class);
        addTab(TAB_CIRCLE, R.string.client_tab_circle, MXCircleActivity.class);
        addTab(TAB_WORKBENCH, R.string.client_tab_workbench, MXNewAppCenterActivity.class);
        addTab(TAB_CONTACTS, R.string.client_tab_contacts, MXContactsActivity.class);
        addTab(TAB_MINE, R.string.client_tab_mine, MineActivity.class);
    }

    private void addTab(String tag, int labelId, Class<?> activity) {
        tabHost.addTab(tabHost.newTabSpec(tag)
                .setIndicator(getString(labelId))
                .setContent(new Intent(this, activity)));
    }

    private void handleIntent(Intent intent) {
        String tabSheet = intent.getStringExtra("app2app_tab_sheet");
        if (!TextUtils.isEmpty(tabSheet)) {
            tabHost.setCurrentTabByTag(tabSheet);
        }
        if (intent.hasExtra("group_id")) {
            tabHost.setCurrentTabByTag(TAB_CIRCLE);
            MXUIEngine.getInstance().switchCircleGroup(intent.getIntExtra("group_id", -1));
        }
        if (intent.getBooleanExtra("show_chat_list", false)
                || intent.getBooleanExtra("com.welbefen.client.unread.info", false)) {
            tabHost.setCurrentTabByTag(TAB_CHAT);
        }
        // Ids of zero or below (the -999 default) open nothing.
        MXAPI.getInstance(this).openConversation(intent.getIntExtra("auto_chat_id", -999));
        // Notifications pass an app id, the lock screen an app URL.
        String app = intent.getStringExtra("auto_open_app");
        if (!TextUtils.isEmpty(app)) {
            if (app.contains("://")) {
                MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(this, app);
            } else {
                MXUIEngine.getInstance().getAppCenterManager().launchAppById(this, app, null, false, false, null);
            }
        }
    }

    @Override
    public void hideTabWidget() {
        getTabWidget().setVisibility(View.GONE);
    }

    @Override
    public void showTabWidget() {
        getTabWidget().setVisibility(View.VISIBLE);
    }

    /** Rebuilds the tabs, e.g. after a network switch; the current tab is kept. */
    @Override
    public void reInit() {
        String current = tabHost.getCurrentTabTag();
        tabHost.clearAllTabs();
        addTabs();
        tabHost.setCurrentTabByTag(current);
    }
}
