/*
 * Handles Honor push callbacks. When the Honor SDK issues a new token, the token is stored under
 * MX_PUSH_HONOR_TOKEN through MXAPI, and a background task on the shared NetRequestExecutor
 * registers the device with the server as a HONOR ROM. Data messages are received and dropped.
 */
package com.welbefen.kit.push.assist.honor;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;

public class MyHonorMsgService extends HonorMessageService {

    /**
     * The body is empty, so Honor data messages are not processed by this service.
     */
    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
    }

    @Override
    public void onNewToken(final String token) {
        MXLog.log("mxpush_assist", "[MyHonorMsgService][onNewToken] " + token);
        // The token is saved before the registration task is queued, so the local copy is written
        // first.
        MXAPI.getInstance(getApplicationContext())
                .saveKeyValue(getApplicationContext(), "MX_PUSH_HONOR_TOKEN", token);
        // Registration is handed to the shared NetRequestExecutor queue, so this callback returns
        // without waiting on the network work.
        NetRequestExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
                mxPushAssistKit.registerDeviceToServer(getApplicationContext(), MXPushBaseKit.RomType.HONOR);
            }
        });
        MXLog.log("mxpush_assist", "[MyHonorMsgService][onNewToken] save token to local");
    }
}
