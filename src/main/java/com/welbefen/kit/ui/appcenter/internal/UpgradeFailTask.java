/*
 * Main-thread cleanup after a failed upgrade. It dismisses any progress dialog, tells the global
 * app-loading listener that loading finished, clears the app's installing mark and toasts a
 * failure message.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import unnamed.SmartWebUpgradeHelper;

class UpgradeFailTask implements Runnable {
    final UpgradeListener listener;

    UpgradeFailTask(UpgradeListener upgradeListener) {
        this.listener = upgradeListener;
    }

    @Override
    public void run() {
        if (listener.progressDialog != null) {
            listener.progressDialog.dismiss();
        }

        AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppLoadingListener();
        if (onAppLoadingListener != null) {
            onAppLoadingListener.onFinish();
        }
        // Removing the mark makes InstallCompleteTask's null-and-true check fail, so no relaunch
        // follows for this app.
        SmartWebUpgradeHelper.installingApps.remove(listener.appInfo.getApp_id());
        WBSysUtils.toast(listener.context, listener.context.getResources().getString(R.string.mx_app_store_upgrade_fail), Toast.LENGTH_SHORT);
    }
}
