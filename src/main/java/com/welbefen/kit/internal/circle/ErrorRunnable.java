/*
 * Runs on the main thread after an upload fails: it shows the error message as a short toast on
 * the callback's activity, then dismisses that activity's upload progress dialog.
 */
package com.welbefen.kit.internal.circle;

import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;

class ErrorRunnable implements Runnable {
    final UploadCallback callback;
    final MXError error;

    ErrorRunnable(UploadCallback parm1, MXError mxError) {
        this.callback = parm1;
        this.error = mxError;
    }

    @Override
    public void run() {
        WBSysUtils.toast(this.callback.activity, this.error.getMessage(), Toast.LENGTH_SHORT);
        NewMessageBottomBarActivity.getProgressDialog(this.callback.activity).dismiss();
    }
}
