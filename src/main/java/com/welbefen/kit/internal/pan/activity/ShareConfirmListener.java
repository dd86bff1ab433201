/*
 * Confirms a download to a chosen path. It looks up the row's id by position, requests the file's
 * download URL with ShareDownloadCallBack carrying the target path, and then dismisses the dialog.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;

import unnamed.PanRepository;

/**
 * 确认对话框监听器：获取下载地址后下载到指定路径
 */
class ShareConfirmListener implements DialogInterface.OnClickListener {

    final PanMainActivity owner;

    final int position;

    final String targetPath;

    ShareConfirmListener(PanMainActivity owner, int position, String targetPath) {
        this.owner = owner;
        this.position = position;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long itemId = PanMainActivity.getAllItems(owner).get(position).getCreateTime();
        new PanRepository().getDownloadUrl(String.valueOf(itemId), new ShareDownloadCallBack(this, owner));
        // Only the request has started at this point; the reply arrives later through the
        // callback, after the dialog is gone.
        dialog.dismiss();
    }
}
