package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Turns OPPO (HeyTap) push on where the device supports it. Once a registration id is known, it is
 * saved under "oppo_push_id" and the device is registered with the server.
 */
public class OppoPushHelper {

    private final Context context;

    public OppoPushHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init() {
        if (!HeytapPushManager.isSupportPush(context)) {
            MXLog.log("mxpush_assist", "[OppoPushHelper][init] push not supported");
            return;
        }
        HeytapPushManager.init(context, false);
        final String regId = HeytapPushManager.getRegisterID();
        if (TextUtils.isEmpty(regId)) {
            MXLog.log("mxpush_assist", "[OppoPushHelper][init] no register id");
            return;
        }
        MXAPI.getInstance(context).saveKeyValue(context, "oppo_push_id", regId);
        NetRequestExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                new MXPushAssistKit().registerDeviceToServer(context, MXPushBaseKit.RomType.OPPO);
            }
        });
    }
}
