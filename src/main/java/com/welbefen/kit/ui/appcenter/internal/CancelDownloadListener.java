/*
 * Handles the Cancel button of the download progress dialog: it cancels the helper's recorded
 * download URL through the download manager, then dismisses the dialog.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.DialogInterface;

import unnamed.DownloadManager;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final DownloadStartTask task;

    CancelDownloadListener(DownloadStartTask downloadStartTask) {
        this.task = downloadStartTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no URL recorded, only the dialog closes.
        if (UrlAppLaunchHelper.getCurrentDownloadUrl(task.listener.helper) != null) {
            DownloadManager.getInstance(task.listener.context).cancelDownload2(UrlAppLaunchHelper.getCurrentDownloadUrl(task.listener.helper));

        }
        task.listener.progressDialog.dismiss();
    }
}
