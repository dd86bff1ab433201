/*
 * Handles the download-URL reply when a file is sent from a pan opened by JavaScript. On success
 * the URL is returned with the row position through returnPickedFile. On failure the same call is
 * made with null, so the caller still gets an answer.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class SendFallbackCallBack extends WBViewCallBack {

    final SendToConversationListener listener;

    SendFallbackCallBack(SendToConversationListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        PanMainActivity.returnPickedFile(listener.itemListener.owner, (int) listener.position, null);
    }

    @Override
    public void success(Object result) {
        super.success(result);
        JSONObject jsonResult = (JSONObject) result;
        String downloadUrl = jsonResult.getString("downloadUrl");
        // The URL is stored in the activity's last-search-query field and read back from there for
        // the return.
        PanMainActivity.setLastSearchQuery(listener.itemListener.owner, downloadUrl);
        PanMainActivity.returnPickedFile(listener.itemListener.owner, (int) listener.position, PanMainActivity.getLastSearchQuery(listener.itemListener.owner));
    }
}
