/*
 * Applies one upload progress report on the main thread. It maps the reported entry back to the
 * activity's own attachment, stores that attachment's percent and notifies the subclass, then
 * updates the dialog with the overall percent and a text built from the whole expanded list.
 */
package com.welbefen.kit.internal.circle;

import unnamed.UploadAttachmentExpander;
import unnamed.UploadChunker;

class ProgressRunnable implements Runnable {
    final UploadCallback callback;
    final UploadChunker attachment;
    final int progress;

    ProgressRunnable(UploadCallback parm1, UploadChunker parm2, int parm3) {
        this.callback = parm1;
        this.attachment = parm2;
        this.progress = parm3;
    }


    @Override
    public void run() {
        UploadChunker matched = NewMessageBottomBarActivity.findAttachmentOf(callback.activity, attachment);

        // When no attachment matches, only the dialog is updated.
        if (matched != null) {
            matched.setProgress(UploadAttachmentExpander.getProgressPercent(matched, callback.attachments));
            callback.activity.onAttachmentUploaded(matched);
        }

        NewMessageBottomBarActivity.getProgressDialog(callback.activity).setProgress(this.progress);
        NewMessageBottomBarActivity.getProgressDialog(callback.activity).setIndicator(UploadAttachmentExpander.getUploadProgressText(callback.attachments));
    }
}
