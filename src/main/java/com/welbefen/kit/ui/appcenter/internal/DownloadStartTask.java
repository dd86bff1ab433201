/*
 * Runs on the main thread when a download starts. It marks the app as installing in the shared
 * installingApps map. It then shows progress in one of two ways: it opens the loading activity
 * when the silent preference is set, or it builds a horizontal progress dialog that cannot be
 * cancelled and stores it on the listener. ProgressTask updates that stored dialog, and the
 * install-complete and fail tasks dismiss it.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.MXAppLoadingActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.FileHelper;
import unnamed.PreferenceUtils;
import unnamed.SmartWebUpgradeHelper;

class DownloadStartTask implements Runnable {
    final UpgradeListener listener;

    DownloadStartTask(UpgradeListener upgradeListener) {
        this.listener = upgradeListener;
    }

    @Override
    public void run() {
        // InstallCompleteTask relaunches only while this mark is true, and UpgradeFailTask removes
        // it.
        SmartWebUpgradeHelper.installingApps.put(listener.appInfo.getApp_id(), true);

        if (PreferenceUtils.getBoolean(listener.context, "mx_app_loading_is_silent", false)) {
            MXLog.log("apps", "[UrlAppLaunchHelper] app loading config slient to launch app");
            MXAppLoadingActivity.launch(listener.context, listener.appInfo, listener.appSize, FileHelper.formatSize(listener.appSize), UrlAppLaunchHelper.getCurrentDownloadUrl(listener.helper));
        } else {
            MXLog.log("apps", "[UrlAppLaunchHelper] app loading config not slient to launch app");
            // The dialog is stored on the listener so later tasks can reach it. The silent branch
            // leaves the field null, and those tasks check for null.
            listener.progressDialog = new ProgressDialog(listener.context);
            listener.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            listener.progressDialog.setTitle(listener.context.getString(R.string.mx_warning_dialog_title));
            listener.progressDialog.setMessage(listener.context.getString(R.string.mx_dialog_attachment_load_inprogress_please_wait));
            listener.progressDialog.setIndeterminate(false);
            listener.progressDialog.setCancelable(false);
            listener.progressDialog.setCanceledOnTouchOutside(false);

            listener.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, listener.context.getResources().getString(R.string.mx_dialog_button_download_cancel), new CancelDownloadListener(this));

            listener.progressDialog.show();
        }
    }
}
