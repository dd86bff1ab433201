/*
 * Acts on the preview and download menu for one file row. Both options look up the row's id by
 * position in the activity's combined list and send it as a string to the repository.
 * PreviewCallBack or DownloadCallBack handles the reply.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;

import unnamed.PanRepository;

/**
 * 文件操作菜单监听器：预览、下载
 */
class FileOptionListener implements DialogInterface.OnClickListener {

    final PanMainActivity owner;

    final int position;

    FileOptionListener(PanMainActivity owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Choice 0 is preview and choice 1 is download; any other index does nothing.
        switch (which) {
            case 0: {
                long itemId = PanMainActivity.getAllItems(owner).get(position).getCreateTime();
                new PanRepository().previewFile(String.valueOf(itemId), new PreviewCallBack(this, owner));
                break;
            }
            case 1: {
                long itemId = PanMainActivity.getAllItems(owner).get(position).getCreateTime();
                new PanRepository().getDownloadUrl(String.valueOf(itemId), new DownloadCallBack(this, owner));
                break;
            }
            default:
                break;
        }
    }
}
