/*
 * Runs when the send-to-conversation prompt is confirmed. Normally it shows an indeterminate
 * sending dialog and forwards the file id to the current conversation; SendSuccessCallBack then
 * closes the dialog and finishes the activity. When the pan was opened from JavaScript, it instead
 * fetches the file's download URL and lets SendFallbackCallBack return it.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.welbefen.kit.R;

import unnamed.PanRepository;

/**
 * 发送文件到会话的确认对话框监听器
 */
class SendToConversationListener implements DialogInterface.OnClickListener {

    final ItemClickListener itemListener;

    final long fileId;

    /**
     * Holds the list row id from the tap; SendFallbackCallBack narrows it to int and uses it as
     * the row position.
     */
    final long position;

    SendToConversationListener(ItemClickListener itemListener, long fileId, long position) {
        this.itemListener = itemListener;
        this.fileId = fileId;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PanMainActivity owner = itemListener.owner;
        if (!PanMainActivity.isJsOpenPan(owner)) {
            final ProgressDialog progressDialog = ProgressDialog.show(
                    owner,
                    owner.getResources().getString(R.string.mx_warning_dialog_title),
                    itemListener.owner.getResources().getString(R.string.mx_dialog_sending),
                    true
            );
            new PanRepository().forwardToChat(
                    fileId,
                    String.valueOf(PanMainActivity.getConversationId(itemListener.owner)),
                    false,
                    new SendSuccessCallBack(this, itemListener.owner, progressDialog)
            );
        } else {
            new PanRepository().getDownloadUrl(String.valueOf(fileId), new SendFallbackCallBack(this, itemListener.owner));
        }
    }
}
