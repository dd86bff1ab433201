/*
 * Passes every received broadcast to PushDataHandleWorker.enqueueHandleData without reading the
 * intent, so push data is handled by the worker rather than inside the receiver.
 */
package com.welbefen.kit.internal.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.core.worker.PushDataHandleWorker;

public class PushThrottleReceiver extends BroadcastReceiver {
    /**
     * onReceive does not compare the intent's action against this constant.
     */
    public static final String ACTION_PUSH_MSG_NOTIFY = "com.welbefen.push_msg_notify";

    @Override
    public void onReceive(Context context, Intent intent) {

        PushDataHandleWorker.enqueueHandleData(context);

    }
}
