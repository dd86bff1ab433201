/*
 * Result callback that ignores successful responses and, on failure, shows the error's message as
 * a short toast unless the error is marked silent. Subclasses can override success or
 * updateDbComplete to handle responses, since both do nothing here.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import unnamed.ResultCallback;

public class WBViewCallBack extends ResultCallback {
    public Context context;

    public WBViewCallBack(Context context, boolean isToggleLoading, String restful, String loadingImg) {
        super(context, isToggleLoading, restful, loadingImg);
        this.context = context;
    }

    public WBViewCallBack(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void success(Object response) {
    }

    @Override
    public void failure(MXError error) {
        if (error != null) {

            // A message is shown only when it is non-null, is not the literal text "null" and is
            // not blank after trimming, so a message of "  " or "null" shows nothing.
            if ((error.getMessage() != null) && (!TextUtils.equals(error.getMessage(), "null")) && (error.getMessage().trim().length() > 0)) {
                if (!error.isSilent()) {
                    WBSysUtils.toast(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
                }
            }

        }
    }

    public void updateDbComplete(Object response) {
    }

}
