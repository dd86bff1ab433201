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
        // and listeners are read from the helper when this runs, and rebuilt with autoLaunch true.
        if (SmartWebUpgradeHelper.installingApps.get(UrlAppLaunchHelper.getAppInfo(listener.helper).getApp_id()) != null && SmartWebUpgradeHelper.installingApps.get(UrlAppLaunchHelper.getAppInfo(listener.helper).getApp_id()).booleanValue()) {
            UrlAppLaunchHelper.getAppInfo(listener.helper).setScenario_id(listener.operation.getScenarioId());
            AppCenterController.getInstance().launch(listener.context, UrlAppLaunchHelper.getAppInfo(listener.helper), UrlAppLaunchHelper.buildLaunchListener(listener.helper, listener.context, listener.operation, listener.callback), UrlAppLaunchHelper.buildUpgradeListener(listener.helper, listener.context, true, listener.operation, listener.callback), UrlAppLaunchHelper.getFullParams(listener.operation));

        }
    }
}
