package com.welbefen.kit.internal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.core.worker.PushToolWorker;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * On the wake-up and push-launch alarms, queues the push task, which (re)starts the push
 * connection when it is down.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MXLog.log("mxpush", "[PushReceiver] receive {}", intent == null ? null : intent.getAction());
        PushToolWorker.enqueuePushTask(context.getApplicationContext());
    }
}
