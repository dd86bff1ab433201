/*
 * Bridges Huawei HMS push callbacks into this kit's logging and device registration. Every
 * override first calls the HMS base implementation. All callbacks except onNewToken then only log
 * the event, and onMessageReceived also returns early on a null message. onNewToken is the one
 * path with side effects: it stores the token under MX_PUSH_ASSISTENT_PREFERENCE_TOKEN through
 * MXAPI, then queues a task on NetRequestExecutor that registers the device with the server as a
 * HUAWEI ROM.
 */
package com.welbefen.kit.push.assist.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;

public class HuaweiHmsMessageService extends HmsMessageService {
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onDeletedMessages]");
    }

    @Override
    public void onMessageDelivered(String id, Exception e) {
        super.onMessageDelivered(id, e);
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onMessageDelivered] " + id + " e: " + e);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A null message is logged and skipped, because the log line below reads its id and token.
        if (remoteMessage == null) {
            MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onMessageReceived] remote message is empty");
            return;
        }
        // Only the id and token are logged; the message payload is not read or acted on.
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onMessageReceived] " + remoteMessage.getMessageId() + " >> Token: " + remoteMessage.getToken());

    }

    @Override
    public void onMessageSent(String id) {
        super.onMessageSent(id);
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onMessageSent] " + id);
    }

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onNewToken] " + token);
        // The token is persisted before the registration task is queued, so the local write
        // happens first.
        MXAPI.getInstance(getApplicationContext())
                .saveKeyValue(getApplicationContext(), "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN", token);
        MXLog.log("mxpush_assist", "[HuaweiPushHelper][getToken] register device to server with token {} ", token);
        // Registration is deferred to the shared NetRequestExecutor queue instead of running
        // inside the service callback.
        NetRequestExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
                mxPushAssistKit.registerDeviceToServer(getApplicationContext(), MXPushBaseKit.RomType.HUAWEI);
            }
        });
        MXLog.log("mxpush_assist", "[HuaweiPushHelper][getToken] save token to local");
    }

    @Override
    public void onSendError(String id, Exception e) {
        super.onSendError(id, e);
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onSendError] " + id + " e: " + e);
    }

    /**
     * Token failures are logged after the base call; nothing here requests the token again.
     */
    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        MXLog.log("mxpush_assist", "[HuaweiHmsMessageService][onTokenError] " + e);
    }
}
