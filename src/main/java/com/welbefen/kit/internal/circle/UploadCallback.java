/*
 * Receives batch upload events for one startUploadingFiles run, holding the activity, the expanded
 * attachment list and the output id list. Completion merges results and fills the ids directly
 * inside the callback. Failure and progress events are posted to the main looper as ErrorRunnable
 * and ProgressRunnable.
 */
package com.welbefen.kit.internal.circle;

import android.os.Handler;

import com.welbefen.kit.api.bean.MXError;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUploader2;
import unnamed.UploadChunker;

class UploadCallback implements FileUploader2.BatchUploadListener {
    final NewMessageBottomBarActivity activity;
    final List attachments;
    final ArrayList ids;

    UploadCallback(NewMessageBottomBarActivity parm1, List parm2, ArrayList parm3) {
        this.activity = parm1;
        this.attachments = parm2;
        this.ids = parm3;
    }

    @Override
    public void onComplete(ArrayList<String> ids, List<UploadChunker> list) {
        NewMessageBottomBarActivity.updateAttachments(this.activity, list);
        this.ids.addAll(ids);
        NewMessageBottomBarActivity.getProgressDialog(this.activity).dismiss();
        // The "uploaded_file:" entries are appended after the server ids, and the dialog is
        // already dismissed by then.
        this.activity.collectUploadedIds(this.ids);
    }

    @Override
    public void onFail(UploadChunker attachment, MXError mxError) {
        new Handler(this.activity.getMainLooper()).post(new ErrorRunnable(this, mxError));
    }

    @Override
    public void onProgress(UploadChunker attachment, int percent, String time) {
        new Handler(this.activity.getMainLooper()).post(new ProgressRunnable(this, attachment, percent));
    }
}
