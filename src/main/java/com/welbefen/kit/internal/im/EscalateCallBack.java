/*
 * Bridges a server callback to the quick-app edit screen: a failure gets only the base callback's
 * handling, while a success also closes the screen with an OK result through its onFinish.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class EscalateCallBack extends WBViewCallBack {
    
    final MXChatQuickAppEditActivity activity;
    
    EscalateCallBack(MXChatQuickAppEditActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
    public void failure(MXError error) {
        super.failure(error);
    }
    
    @Override
    public void success(Object result) {
        super.success(result);
        activity.onFinish();
    }
}
