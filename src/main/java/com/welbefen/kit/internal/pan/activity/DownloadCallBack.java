/*
 * Receives the download-URL reply that FileOptionListener's download option requested and starts
 * the download through the activity.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class DownloadCallBack extends WBViewCallBack {

    final FileOptionListener listener;

    DownloadCallBack(FileOptionListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        super.success(result);
        JSONObject jsonResult = (JSONObject) result;
        String downloadUrl = jsonResult.getString("downloadUrl");
        // The URL is placed in the activity's pending file name and the item's path in its pending
        // file type. Both are then read back and passed with the row position to downloadFile, so
        // the activity keeps them after this call returns.
        PanMainActivity.setPendingFileName(listener.owner, downloadUrl);
        PanMainActivity.setPendingFileType(listener.owner, PanMainActivity.getAllItems(listener.owner).get(listener.position).getPath());
        PanMainActivity.downloadFile(listener.owner, listener.position, PanMainActivity.getPendingFileName(listener.owner), PanMainActivity.getPendingFileType(listener.owner));
    }
}
