/*
 * Receives the preview reply requested by FileOptionListener and opens its previewUrl in
 * MXWebActivity, passed through the MXKIT_WEB_LAUNCH_URL extra; failures go only to the base
 * callback.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;

class PreviewCallBack extends WBViewCallBack {

    final FileOptionListener listener;

    PreviewCallBack(FileOptionListener listener, Context context) {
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
        // The result is cast straight to a JSONObject, and whatever previewUrl holds, null
        // included, is passed to the web activity.
        JSONObject jsonResult = (JSONObject) result;
        String previewUrl = jsonResult.getString("previewUrl");
        Intent intent = new Intent(listener.owner, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", previewUrl);
        listener.owner.startActivity(intent);
    }
}
