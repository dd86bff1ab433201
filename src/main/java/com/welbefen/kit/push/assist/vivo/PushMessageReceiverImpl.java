/*
 * Handles vivo push callbacks. The registration id from the vivo SDK is stored under vivo_push_id
 * through MXAPI. Notification clicks are ignored while MXKit reports its React window as shown.
 */
package com.welbefen.kit.push.assist.vivo;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.utils.logutils.MXLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    public static final String TAG = "PushMessageReceiverImpl";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {

        // While the React window is showing, the click returns before the message content is read.
        if (MXKit.getInstance().isReactWindowShow()) {
            MXLog.log("mxdebug", "[PushMessageReceiverImpl] meeting is active, ignore notification click event!!!");
            return;
        }

        String custom = msg.getSkipContent();
        // 消息被点击了
        String message = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + custom;
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // 收到了regId
        String message = "onReceiveRegId regId = " + regId;
        // Unlike the Honor, Huawei and Xiaomi handlers, no server registration is queued here; the
        // id is only persisted.
        MXAPI.getInstance(context).saveKeyValue(context, "vivo_push_id", regId);
    }
}
