/*
 * Receives upgrade callbacks for one app launch and passes the UI work to the main thread. Each
 * callback posts a task through a Handler on the context's main looper, so dialog work runs there
 * whatever thread reports. Those tasks share this object's mutable fields (progress dialog, silent
 * flag, app size) and are the only code that writes them. Update info for a type 3 app goes to
 * UpgradeCheckTask. For other apps, an upgrade prompt appears only when the plugin is already
 * installed.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

class UpgradeListener implements AppCenterManager.OnAPPUpgradeListener {
    /**
     * Set by DownloadStartTask in non-silent mode and read by the progress, complete and fail
     * tasks. It is null until then.
     */
    ProgressDialog progressDialog = null;
    boolean silent = false;
    long appSize = 0;
    final UrlAppLaunchHelper helper;
    final AppInfo appInfo;
    final Context context;
    final boolean allowDialog;
    final NativeOperation operation;
    final AppLaunchCallback callback;

    UpgradeListener(UrlAppLaunchHelper helper, Context context, boolean allowDialog, NativeOperation operation, AppLaunchCallback callback) {
        this.helper = helper;
        // Captures the helper's appInfo at construction, so a later reassignment of the helper's
        // field does not change the app this listener serves.
        this.appInfo = UrlAppLaunchHelper.getAppInfo(helper);
        this.context = context;
        this.allowDialog = allowDialog;
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public void onDownloadComplete(String filename) {

    }

    @Override
    public void onGetUpdateInfoSuccess(final AppUpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) {
            return;
        }
        if (appInfo.getType() == 3)
        {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new UpgradeCheckTask(this, upgradeInfo));


        } else {
            if (AppcenterUtils.isPluginAppInstalled(context, upgradeInfo.getApp_id())) {
                UrlAppLaunchHelper.showLaunchUpgradeDialog(helper, context, upgradeInfo, appInfo, UrlAppLaunchHelper.buildLaunchListener(helper, context, operation, callback), operation);
            }

        }
    }

    @Override
    public void onStartInstall(String filename) {

    }

    @Override
    public void onProgressUpdate(final int progress, String filename) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new ProgressTask(this, progress));

        // The global loading listener receives every progress report, even when no dialog is
        // shown.
        AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppLoadingListener();
        if (onAppLoadingListener != null) {
            onAppLoadingListener.onProgress(filename, progress);
        }
    }

    @Override
    public void onStart(String filename) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new DownloadStartTask(this));

    }

    @Override
    public void onInstallComplete(String filename) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new InstallCompleteTask(this));
    }

    @Override
    public void onUpdateFail(String filName, MXError error) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new UpgradeFailTask(this));
    }


}
