/*
 * Handles the forced disconnect started after a failed clear: success starts the history download,
 * and failure shows the failure screen, posted to the main thread because it changes views.
 */
package com.welbefen.kit.internal.common;

import com.welbefen.kit.helper.ThreadHelper;

import unnamed.MqttPushClient;

class RetryCallback implements MqttPushClient.ConnectCallback{

    final RecoverCallback recoverCallback;

    RetryCallback(RecoverCallback recoverCallback){
        this.recoverCallback = recoverCallback;
    }

    @Override
    public void onSuccess() {
        MXChatHistoryRecoverActivity.retryRecover(recoverCallback.activity);
    }

    @Override
    public void onFailure2(Throwable t) {
        MXChatHistoryRecoverActivity activity = recoverCallback.activity;
        ThreadHelper.runOnMain(() -> MXChatHistoryRecoverActivity.showFailure(activity));
    }
}
