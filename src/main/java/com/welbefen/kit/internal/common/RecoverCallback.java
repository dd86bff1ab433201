/*
 * Handles the result of clearing the push client on confirm: success starts the history download,
 * and failure forces a disconnect whose outcome goes to RetryCallback.
 */
package com.welbefen.kit.internal.common;

import unnamed.MqttPushClient;

class RecoverCallback implements MqttPushClient.ConnectCallback{

    final MXChatHistoryRecoverActivity activity;

    RecoverCallback(MXChatHistoryRecoverActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure2(Throwable t) {
        MqttPushClient.getInstance().disconnectForcibly(3000L, 5000L, new RetryCallback(this));
    }

    @Override
    public void onSuccess() {
        MXChatHistoryRecoverActivity.retryRecover(activity);
    }
}
