/*
 * Contract for starting an app from its AppInfo. Three launch overloads add, in turn, launch and
 * upgrade listeners with an extParams string, and then a password-check listener.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

/**
 * 按应用类型启动应用（插件、原生、远程）
 */
public interface AppLauncher {

    void launch(Context context, AppInfo appInfo);

    void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnAPPUpgradeListener upgradeListener, String extParams);

    void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnAPPUpgradeListener upgradeListener, String extParams,
            AppCenterManager.OnPasswordVerityListener pwdVerityListener);
}
