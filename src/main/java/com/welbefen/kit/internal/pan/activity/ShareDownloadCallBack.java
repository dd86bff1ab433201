/*
 * Receives the download URL requested by ShareConfirmListener and starts a download to that
 * listener's target path.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class ShareDownloadCallBack extends WBViewCallBack {

    final ShareConfirmListener listener;

    ShareDownloadCallBack(ShareConfirmListener listener, Context context) {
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
        // As in DownloadCallBack, the URL and the row's path pass through the activity's pending
        // file name and type before downloadFileToPath reads them back with the row position and
        // target path. The position must still point at the same row in the combined list when the
        // reply arrives.
        PanMainActivity.setPendingFileName(listener.owner, downloadUrl);
        PanMainActivity.setPendingFileType(listener.owner, PanMainActivity.getAllItems(listener.owner).get(listener.position).getPath());
        PanMainActivity.downloadFileToPath(listener.owner, listener.position,
                PanMainActivity.getPendingFileName(listener.owner), PanMainActivity.getPendingFileType(listener.owner), listener.targetPath);
    }
}
