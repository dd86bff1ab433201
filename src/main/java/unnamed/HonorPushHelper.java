/*
 * Sets up Honor push: on an unsupported device it logs and stops; otherwise it initializes the
 * client, requests a push token and, on success, stores the token and queues a task that registers
 * the device with the server as the Honor ROM type. A failed token request is only logged.
 */
package unnamed;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Turns Honor push on where the device supports it. The token is saved under "MX_PUSH_HONOR_TOKEN" and
 * the device is registered with the server.
 */
public class HonorPushHelper {

    private final Context context;

    public HonorPushHelper(Context context) {
        // Keeps the application context, which the asynchronous token callback and the queued task
        // use after init has returned.
        this.context = context.getApplicationContext();
    }

    public void init() {
        HonorPushClient client = HonorPushClient.getInstance();
        if (!client.checkSupportHonorPush(context)) {
            MXLog.log("mxpush_assist", "[HonorPushHelper][init] honor push not supported");
            return;
        }
        client.init(context, true);
        client.getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                MXAPI.getInstance(context).saveKeyValue(context, "MX_PUSH_HONOR_TOKEN", token);
                // Registration goes through NetRequestExecutor's task queue instead of running
                // inside the token callback.
                NetRequestExecutor.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        new MXPushAssistKit().registerDeviceToServer(context, MXPushBaseKit.RomType.HONOR);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                MXLog.log("mxpush_assist", "[HonorPushHelper][init] getPushToken failed {}", errorMessage);
            }
        });
    }
}
