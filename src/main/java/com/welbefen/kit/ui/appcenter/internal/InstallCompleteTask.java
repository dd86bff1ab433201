package com.welbefen.kit.ui.appcenter.internal;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import unnamed.SmartWebUpgradeHelper;

class InstallCompleteTask implements Runnable {
    final UpgradeListener listener;

    InstallCompleteTask(UpgradeListener upgradeListener) {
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

        // Relaunches only while the installing mark is true; the mark is left in place. The app
        // is the one this listener was built for; the listeners are rebuilt with autoLaunch true.
        if (SmartWebUpgradeHelper.installingApps.get(listener.appInfo.getApp_id()) != null && SmartWebUpgradeHelper.installingApps.get(listener.appInfo.getApp_id()).booleanValue()) {
            listener.appInfo.setScenario_id(listener.operation.getScenarioId());
            AppCenterController.getInstance().launch(listener.context, listener.appInfo, UrlAppLaunchHelper.buildLaunchListener(listener.helper, listener.context, listener.operation, listener.callback), UrlAppLaunchHelper.buildUpgradeListener(listener.helper, listener.context, true, listener.operation, listener.callback), UrlAppLaunchHelper.getFullParams(listener.operation));

        }
    }
}
