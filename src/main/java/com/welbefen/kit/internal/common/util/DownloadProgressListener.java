/*
 * Drives a modal progress dialog and the FilePO status through the callbacks of one download.
 * start must come first, because it creates the dialog that progress, completed and error all
 * dereference. completed marks the file downloaded, shows a toast and opens the file from the
 * configured download root, while error resets the status. The dialog's cancel button goes through
 * DownloadCancelListener, which reads this object's fields.
 */
package com.welbefen.kit.internal.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;

import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileViewTool;

class DownloadProgressListener implements DownloadListener2 {

    final FilePO filePO;
    final Context context;
    final DownloadManager downloadManager;
    final FileViewTool fileViewTool;
    /**
     * Null until start runs; each start call replaces it with a new dialog.
     */
    ProgressDialog progressDialog;

    DownloadProgressListener(FilePO filePO, Context context, DownloadManager downloadManager, FileViewTool fileViewTool) {
        this.filePO = filePO;
        this.context = context;
        this.downloadManager = downloadManager;
        this.fileViewTool = fileViewTool;
        progressDialog = null;
    }

    @Override
    public void completed() {
        filePO.setStatus(FileStatus.DOWNLOADED);
        progressDialog.setProgress(100);
        WBSysUtils.toast(context, context.getString(R.string.mx_toast_file) + filePO.getName() + context.getString(R.string.mx_toast_file_download_complete), Toast.LENGTH_SHORT);
        progressDialog.dismiss();
        // The path joins the configured download root and the file name with no separator added
        // between them.
        fileViewTool.showFileFromPo(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePO.getName(), filePO, context);
    }

    @Override
    public void error(String error) {
        filePO.setStatus(FileStatus.UNDOWNLOAD);
        progressDialog.dismiss();
    }

    @Override
    public void progress(long currentBytesSoFar, long totalBytes) {
        filePO.setStatus(FileStatus.DOWNLOADING);
        // The status is set to DOWNLOADING before this return, so an unknown total still updates
        // the status but leaves the bar unchanged.
        if (totalBytes == 0) {
            return;
        }
        double progress = 0.0;
        if (totalBytes != 0) {
            // Long arithmetic truncates before the conversion to double: 1500 of 4000 bytes gives
            // 150000 / 4000 = 37.
            progress = currentBytesSoFar * 100 / totalBytes;
        }
        progressDialog.setProgress((int) progress);
    }

    @Override
    public void start() {
        filePO.setStatus(FileStatus.DOWNLOADING);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.mx_warning_dialog_title));
        progressDialog.setMessage(context.getString(R.string.mx_dialog_attachment_load_inprogress_please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.mx_dialog_button_download_cancel), new DownloadCancelListener(this));
        progressDialog.show();
    }
}
