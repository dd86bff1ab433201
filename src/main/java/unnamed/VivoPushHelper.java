/*
 * Turns push on through PushClient and chains three asynchronous steps: turnOnPush reports a
 * state, a state of 0 leads to getRegId, and a fetched id is saved locally before a server
 * registration is queued on NetRequestExecutor. Each failure along the way is only logged under
 * the mxpush_assist tag. Nothing here retries, so init must be called again to try anew.
 */
package unnamed;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Turns vivo push on. Once on (state 0), the registration id is saved under "vivo_push_id" and
 * the device is registered with the server.
 */
public class VivoPushHelper {

    private final Context context;

    public VivoPushHelper(Context context) {
        // The application context is kept because the listeners below outlive this call and use it
        // later.
        this.context = context.getApplicationContext();
    }

    public void init() {
        final PushClient client = PushClient.getInstance(context);
        client.initialize();
        client.turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Any state other than 0 ends the chain here, so no id is fetched or saved.
                if (state != 0) {
                    MXLog.log("mxpush_assist", "[VivoPushHelper][init] turnOnPush state {}", state);
                    return;
                }
                client.getRegId(new IPushQueryActionListener() {
                    @Override
                    public void onFail(Integer code) {
                        MXLog.log("mxpush_assist", "[VivoPushHelper][init] getRegId failed {}", code);
                    }

                    @Override
                    public void onSuccess(String regId) {
                        MXAPI.getInstance(context).saveKeyValue(context, "vivo_push_id", regId);
                        NetRequestExecutor.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                new MXPushAssistKit().registerDeviceToServer(context, MXPushBaseKit.RomType.VIVO);
                            }
                        });
                    }
                });
            }
        });
    }
}
