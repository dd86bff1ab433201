/*
 * Connects Huawei push to the kit's lifecycle. initPush runs only when an EMUI version is
 * reported. It registers listeners that fetch the HCM token when the tab activity is created and
 * delete it on logout, both on a worker thread. A fetched token is saved under TOKEN_PREF_KEY and
 * queues device registration with the server; deleting clears that key. The saved token, together
 * with a registered flag in preferences, decides whether the kit's own notification is shown while
 * in the background. Going to background or foreground turns the Huawei channel on or off.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 注册stk提供华为推送的第三方通道
 */

public class HuaweiPushHelper {

    /**
     * Key for the token saved through MXAPI. An empty or missing value is treated as no token
     * held.
     */
    public static final String TOKEN_PREF_KEY = "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN";

    public HuaweiPushHelper() {
    }

    /**
     * 注册华为推送TOKEN.
     */
    private void fetchHuaweiToken(final Activity activity) {
        try {
            // An app id of 0 means no usable manifest meta-data, so no token is requested.
            int appid = getHuaweiAppId(activity);
            if (appid == 0) {
                return;
            }
            // HMS getToken blocks, which is why both callers run on a worker thread. An empty
            // token is ignored and nothing is saved.
            String token = HmsInstanceId.getInstance(activity).getToken(String.valueOf(appid), "HCM");
            if (!TextUtils.isEmpty(token)) {
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][getToken] register device to server with token {} ", "***");
                // The token is saved first. Server registration is then queued on
                // NetRequestExecutor instead of running on this thread.
                MXAPI.getInstance(activity.getApplicationContext()).saveKeyValue(activity.getApplicationContext(), TOKEN_PREF_KEY, token);
                NetRequestExecutor.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        new MXPushAssistKit().registerDeviceToServer(activity.getApplicationContext(), MXPushBaseKit.RomType.HUAWEI);
                    }
                });
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][getToken] save token to local");
            }
        } catch (Exception e) {
            // Any failure, including HMS errors, is only logged. There is no retry.
            MXLog.log("mxpush_assist", "[HuaweiPushHelper][getToken] e {} ", e);
        }
    }

    /**
     * 删除华为推送TOKEN.
     */
    private void deleteHuaweiToken(Context context) {
        try {
            int appid = getHuaweiAppId(context);
            if (appid == 0) {
                return;
            }
            // Deletes the token on the HMS side, then clears the local key by saving null. If
            // deleteToken throws, the local token stays saved.
            HmsInstanceId.getInstance(context).deleteToken(String.valueOf(appid), "HCM");
            MXAPI.getInstance(context.getApplicationContext()).saveKeyValue(context.getApplicationContext(), TOKEN_PREF_KEY, null);
            MXLog.log("mxpush_assist", "[HuaweiPushHelper][deleteToken] delete finish");
        } catch (Exception e) {
            MXLog.log("mxpush_assist", "[HuaweiPushHelper][deleteToken] e {} ", e);
        }
    }


    /**
     * 获取当前应用的华为推送appid
     */
    private int getHuaweiAppId(Context context) {
        // 0 is also the value callers treat as not found.
        int appid = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // getInt returns 0 when the key is absent. If the app has no meta-data bundle,
            // metaData is null and the NullPointerException is not caught here, so it reaches the
            // callers' catch blocks.
            appid = metaData.getInt("com.huawei.hms.client.appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appid;
    }

    /**
     * Static bridges that the anonymous listeners in initPush use to reach the private fetch and
     * delete methods.
     */
    static void fetchTokenOnCreate(HuaweiPushHelper huaweiPushHelper, final Activity activity) {
        huaweiPushHelper.fetchHuaweiToken(activity);
    }

    static void deleteTokenOnLogout(HuaweiPushHelper huaweiPushHelper, final Context context) {
        huaweiPushHelper.deleteHuaweiToken(context);
    }

    public void initPush() {
        // With an empty EMUI version, none of the listeners below are registered.
        String romVersion = RomUtils.getEmuiVersion();
        if (TextUtils.isEmpty(romVersion)) {
            return;
        }
        MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] current device emui version {} ", romVersion);
        MXKit.getInstance().setTabActivityStatusListener(new MXKit.MXTabActivityStatusListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] onActivityResult requestCode {}", requestCode);
            }

            @Override
            public void onCreate(final Activity activity) {
                // onCreate only starts the token fetch, and it runs off the calling thread.
                ThreadHelper.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        HuaweiPushHelper.fetchTokenOnCreate(HuaweiPushHelper.this, activity);
                    }
                });
            }

            @Override
            public void onDestroy(Activity activity) {

            }

            @Override
            public void onLogout(final Context context) {
                //清理token
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] onLogout and then delete token");
                ThreadHelper.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        HuaweiPushHelper.deleteTokenOnLogout(HuaweiPushHelper.this, context);
                    }
                });
            }
        });
        // Returning true lets the kit show its own notification; returning false suppresses it. In
        // the foreground, the answer is always true.
        MXUIEngine.getInstance().getChatManager().addNotifyMessageArriveListener(new ChatManager.OnNotifyMessageArriveListener() {
            @Override

            public boolean isNotifyMessageValid(Context context, int messageId) {
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > isNotifyMessageValid message id {} ", messageId);
                //处理当应用在前台接收到的消息逻辑
                if (MXKit.getInstance().isForeground()) {
                    MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > isNotifyMessageValid app is on foreground and show custom notification");
                    return true;
                }
                //当应用在后台检测是否注册华为的通道，如果注册过了我们不显示通知
                String token = MXAPI.getInstance(context).getValue(context, TOKEN_PREF_KEY);
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > isNotifyMessageValid token {} ", TextUtils.isEmpty(token) ? "empty" : "***");
                MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(context);
                // The flag is stored as a string and defaults to "false". Only a case-insensitive
                // "true" parses to true.
                String registered = preferenceUtils.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false");
                boolean isHuawei = Boolean.parseBoolean(registered);
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > isNotifyMessageValid huawei push register state {} ", registered);
                // Suppression needs both a saved token and the registered flag. For example, a
                // saved token with the flag "false" still returns true, so the kit notifies.
                if (!TextUtils.isEmpty(token) && isHuawei) {
                    MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > isNotifyMessageValid disable custom notification");
                    return false;
                }
                return true;
            }
        });
        MXKit.getInstance().addBackgroundListener(new MXKit.MXForegroundListener() {
            @Override
            public void onBecameBackground(Context context) {
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > onBecameBackground");
                MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]");
                // A new MXPushAssistKit is created per call. Going to background turns the Huawei
                // channel on, and going to foreground turns it off.
                new MXPushAssistKit().turnOnPush(context, MXPushBaseKit.RomType.HUAWEI);
            }

            @Override
            public void onBecameForeground(Context context) {
                MXLog.log("mxpush_assist", "[HuaweiPushHelper][init] > onBecameForeground");
                new MXPushAssistKit().turnOffPush(context, MXPushBaseKit.RomType.HUAWEI);
            }
        });
    }
}
