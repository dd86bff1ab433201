/*
 * Decides on the main thread how an available upgrade proceeds for a type 3 app. First it works
 * out the download size: the smart size applies only when the zip for the installed version code
 * is on disk. With no network, it only shows a toast. On a connection other than WiFi, when the
 * size reaches the configured warning limit, it asks by dialog unless the app is hidden, and
 * hidden apps download directly. Otherwise a dialog appears only when loading is not silent and
 * dialogs are allowed. Every remaining case starts the download directly.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;

import unnamed.PreferenceUtils;

class UpgradeCheckTask implements Runnable {
    final UpgradeListener listener;
    final AppUpgradeInfo upgradeInfo;

    UpgradeCheckTask(UpgradeListener upgradeListener, AppUpgradeInfo appUpgradeInfo) {
        this.listener = upgradeListener;
        this.upgradeInfo = appUpgradeInfo;
    }

    @Override
    public void run() {
        // Records the silent flag on the listener for later steps. The limit defaults to 0, so
        // with no setting any non-negative size triggers the mobile-data prompt.
        listener.silent = PreferenceUtils.getBoolean(listener.context, "mx_app_loading_is_silent", false);
        long limitedLoadingSize = PreferenceUtils.getLong(listener.context, "mx_app_loading_warn_dialog_limit", 0);
        if (upgradeInfo.isSmartUpgrade()) {
            int local_vc = AppcenterUtils.getAPPVsrsionCode(listener.context, listener.appInfo.getApp_id());
            // Example: installed version code 7 gives <app path>/7.zip. If that file exists,
            // getSmart_size is used instead of getSize.
            String rootFileName = AppcenterUtils.getAppPath(listener.appInfo.getApp_id()) + File.separator + local_vc + ".zip";
            File rootFile = new File(rootFileName);
            if (rootFile.exists()) {
                listener.appSize = upgradeInfo.getSmart_size();
            } else {
                listener.appSize = upgradeInfo.getSize();
            }
        } else {
            listener.appSize = upgradeInfo.getSize();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) listener.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi state is read separately from general connectivity. While some network is up, a
        // WiFi entry that is null, unavailable or not CONNECTED is treated as mobile data.
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (WBSysUtils.isNetworkConnected(listener.context)) {
            // 存在活动的网络 && WiFi没有连接上,说明用户正在使用数据流量网络
            if ((activeNetInfo == null || !activeNetInfo.isAvailable() || activeNetInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) && limitedLoadingSize <= listener.appSize) {
                if (!listener.appInfo.isHidden()) {
                    UrlAppLaunchHelper.showUpgradeDialog(listener.helper, listener.context, upgradeInfo, listener, listener.appInfo, UrlAppLaunchHelper.getLaunchListener(listener.helper));
                } else {
                    UrlAppLaunchHelper.startWebUpgrade(listener.helper, listener.context, upgradeInfo, listener);
                }
            } else {
                if (!listener.silent && listener.allowDialog) {
                    if (!listener.appInfo.isHidden()) {
                        UrlAppLaunchHelper.showUpgradeDialog(listener.helper, listener.context, upgradeInfo, listener, listener.appInfo, UrlAppLaunchHelper.getLaunchListener(listener.helper));
                    } else {
                        UrlAppLaunchHelper.startWebUpgrade(listener.helper, listener.context, upgradeInfo, listener);
                    }
                } else {
                    UrlAppLaunchHelper.startWebUpgrade(listener.helper, listener.context, upgradeInfo, listener);
                }

            }
        } else {
            WBSysUtils.toast(listener.context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }
}
