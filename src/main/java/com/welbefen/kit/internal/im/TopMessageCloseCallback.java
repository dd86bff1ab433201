/*
 * Passes a top-message result to TopMessageManager, forwarding the message info together with the
 * flag set at construction.
 */
package com.welbefen.kit.internal.im;

import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;

import unnamed.TopMessageCallback;

class TopMessageCloseCallback
implements TopMessageCallback {
    final ConversationActivity activity;
    final boolean notifyFlag;

    TopMessageCloseCallback(ConversationActivity conversationActivity, boolean flag) {
        this.activity = conversationActivity;
        this.notifyFlag = flag;
    }

    @Override
    public void onResult(boolean isClose, boolean onBackground, TopMessageInfo topMessageInfo) {
        // isClose and onBackground are not used here; the first argument is always false and the
        // second is the stored flag.
        TopMessageManager.getInstance().notifyView(false, this.notifyFlag, topMessageInfo);
    }
}
