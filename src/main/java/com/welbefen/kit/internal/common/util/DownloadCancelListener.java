/*
 * Negative-button handler for the download progress dialog: it cancels the download keyed by the
 * file's download URL, then dismisses the dialog that DownloadProgressListener.start created.
 */
package com.welbefen.kit.internal.common.util;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    private final DownloadProgressListener progressListener;

    DownloadCancelListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        progressListener.downloadManager.cancelDownload2(progressListener.filePO.getDownload_url());
        progressListener.progressDialog.dismiss();
    }
}
