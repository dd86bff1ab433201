package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers the device with Xiaomi push, using the app id and key of the app's string resources
 * "xiaomi_push_appid" and "xiaomi_push_appkey". The registration id then reaches
 * XiaomiPushReceiver, which stores it and registers the device with the server.
 */
public class XiaomiPushHelper {

    private final Context context;

    public XiaomiPushHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initPush() {
        String appId = stringResource("xiaomi_push_appid");
        String appKey = stringResource("xiaomi_push_appkey");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            MXLog.log("mxpush_assist", "[XiaomiPushHelper][initPush] no app id or key");
            return;
        }
        MiPushClient.registerPush(context, appId, appKey);
    }

    private String stringResource(String name) {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId > 0 ? context.getResources().getString(resId) : null;
    }
}
