/*
 * Connects five vendor push SDKs (RomType HUAWEI, XIAOMI, HONOR, OPPO, VIVO) to the app's backend.
 * init runs only in the main process. It queues one pipe event that starts every vendor helper,
 * and it installs an MXKit listener that picks the ROM type and calls registerDeviceToServer.
 * Registration reads the token saved for that type, checks it, and POSTs token, app id and a
 * numeric android_type to /api/v1/push/registry. Unregistering sends DELETE to the same path. Both
 * request callbacks store the outcome as "true"/"false" under a per-vendor preference key.
 * turnOnPush and turnOffPush forward to the matching SDK's resume or pause call.
 */
package com.welbefen.kit.push.assist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.push.HmsMessaging;
import com.welbefen.kit.MXComponent;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.utils.logutils.MXLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.HonorPushHelper;
import unnamed.HuaweiPushHelper;
import unnamed.OppoPushHelper;
import unnamed.VivoPushHelper;
import unnamed.XiaomiPushHelper;

/**
 * 用于处理小米、华为、荣耀、OPPO、vivo 厂商推送逻辑的封装
 */
public class MXPushAssistKit extends MXPushBaseKit implements MXComponent {

    /**
     * Used only as the android Log tag in the HUAWEI failure branches of turnOnPush and
     * turnOffPush.
     */
    public static final String TAG = "MXPushAssistKit";

    /**
     * Both the SDK start-up and the MXKit listener are set up only in the main process; any other
     * process returns before either happens. The SDK start-up is wrapped in a Runnable and handed
     * to MXNetPipeWork as an event, so it is not run inside this call. The listener is installed
     * immediately, before the event is queued.
     */
    @Override
    public void init(final Context context) {
        // If the process name cannot be resolved, getCurrentProcessName returns "". That never
        // equals the package name, so init is skipped in that case too.
        if (!isMainProcess(context)) {
            MXLog.log("mxdebug", "[MXPushAssistKit][init] current process is not main, so won't init");
            return;
        }
        // Each helper is created fresh and is not kept, so nothing here holds a reference to it
        // afterwards. The start order is HUAWEI, HONOR, VIVO, OPPO, then XIAOMI.
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                HuaweiPushHelper huaweiPushHelper = new HuaweiPushHelper();
                huaweiPushHelper.initPush();
                HonorPushHelper honorPushHelper = new HonorPushHelper(context);
                honorPushHelper.init();
                VivoPushHelper vivoPushHelper = new VivoPushHelper(context);
                vivoPushHelper.init();
                OppoPushHelper oppoPushHelper = new OppoPushHelper(context);
                oppoPushHelper.init();
                //小米
                XiaomiPushHelper xiaomiPushHelper = new XiaomiPushHelper(context);
                xiaomiPushHelper.initPush();
            }
        };
        // The listener does nothing unless MXAPI reports a third-party-push ROM build. Only then
        // does getTypeByRom, from the base kit, pick the vendor whose saved token is sent.
        MXKit.getInstance().setRegisterThirdPushListener(new MXKit.MXRegisterThirdPushListener() {

            @Override
            public void registerCurrentDevice(Context pContext) {
                if (!MXAPI.getInstance(pContext).checkSupportThirdPushRom()) { //如果不是第三方推送定制版，直接返回
                    return;
                }
                RomType type = getTypeByRom(pContext);
                registerDeviceToServer(pContext, type);
            }
        });
        // The event key is the joined string "[MXPushAssistKit][init]Third Push Init Event".
        MXBasePipeEvent initEvent = new MXHardCodePipeEvent(initRunnable);
        initEvent.setEventKey("[MXPushAssistKit][init]" + "Third Push Init Event");
        MXNetPipeWork.getInstance().addEvent(initEvent);
    }

    /**
     * 向业务服务器注册推送Token
     *
     * @param context
     * @param type
     */
    @Override
    public void registerDeviceToServer(final Context context, final RomType type) {
        MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer]" + "[POST]" + " start register device");
        // With no signed-in user, nothing is sent and the stored register state is left as it was.
        if (MXAPI.getInstance(context).currentUser() == null) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] current user is empty!");
            return;
        }
        // Checking fails when the token for this type is empty. HUAWEI also fails on an empty app
        // id. On failure no request is made and no state is written.
        boolean verify = verifyRequestParameters(context, type);
        if (!verify) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] verifyRequestParameters failed and return!");
            return;
        }
        // Headers and file URLs are sent empty; only the three form parameters carry data.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        TreeMap<String, String> headers = new TreeMap<String, String>();
        ArrayList<String> fileUrls = new ArrayList<String>();
        // Worked example for XIAOMI: device_token comes from key "mi_push_id", push_app_id from
        // string resource "xiaomi_push_appid", and android_type is "1".
        params.add(new BasicNameValuePair("device_token", getSavedToken(context, type)));
        params.add(new BasicNameValuePair("push_app_id", getAppId(context, type)));
        params.add(new BasicNameValuePair("android_type", String.valueOf(getAndroidType(type))));

        MXHttpRequestInfo httpRequestInfo = new MXHttpRequestInfo();
        httpRequestInfo.setMethod("POST");
        httpRequestInfo.setRequestUrl("/api/v1/push/registry");
        httpRequestInfo.setParams(params);
        httpRequestInfo.setHeaders(headers);
        httpRequestInfo.setFileUrls(fileUrls);
        httpRequestInfo.setSilent(true);

        // The callbacks use the same context and type that were passed in. Failure stores "false"
        // and success stores "true" under that type's register key.
        MXAPI.getInstance(context).invokeRequest(httpRequestInfo, new MXRequestCallBack(context) {

            @Override
            public void onFailure(MXError error) {
                String log = "registDevice onFailure error is " + error.getMessage();
                MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] onFailure result is {} ", error.getMessage());
                refreshRegisterState(context, type, false);
            }

            @Override
            public void onSuccess(String result) {
                String log = "registDevice onSuccess result is " + result;
                MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] onSuccess result is {} ", result);
                refreshRegisterState(context, type, true);
            }

        });
    }

    /**
     * Sends DELETE with no parameters. Unlike registration, the type for the state key is worked
     * out with getTypeByRom when the callback runs, not passed in. Failure stores "true", so the
     * ROM stays marked as registered. Success stores "false".
     */
    @Override
    public void unregisterDeviceToServer(final Context context) {
        MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice]" + "[DELETE]" + " start unRegister device");
        // With no signed-in user, no request is sent and the register state is unchanged.
        if (MXAPI.getInstance(context).currentUser() == null) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice] current user is empty!");
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        TreeMap<String, String> headers = new TreeMap<String, String>();
        ArrayList<String> fileUrls = new ArrayList<String>();
        MXHttpRequestInfo httpRequestInfo = new MXHttpRequestInfo();
        httpRequestInfo.setMethod("DELETE");
        httpRequestInfo.setRequestUrl("/api/v1/push/registry");
        httpRequestInfo.setParams(params);
        httpRequestInfo.setHeaders(headers);
        httpRequestInfo.setFileUrls(fileUrls);
        httpRequestInfo.setSilent(true);
        MXAPI.getInstance(context).invokeRequest(httpRequestInfo, new MXRequestCallBack(context) {

            @Override
            public void onFailure(MXError error) {
                String log = "unRegistDevice onFailure error is " + error.getMessage();
                MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice] error code: {} and error msg: {}", error.getErrorCode(), error.getMessage());
                refreshRegisterState(context, getTypeByRom(context), true);
            }

            @Override
            public void onSuccess(String result) {
                String log = "unRegistDevice onSuccess result is " + result;
                MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice] onSuccess result is {} ", result);
                refreshRegisterState(context, getTypeByRom(context), false);
            }
        });
    }


    /**
     * Clearing only unregisters on the server. It does not call turnOffPush or change the vendor
     * SDK's push state.
     */
    @Override
    public void clear(Context context) {
        unregisterDeviceToServer(context);
    }

    /**
     * Dispatches on type; a type outside the five does nothing. HUAWEI and HONOR report results
     * through async callbacks that only log. XIAOMI and OPPO call resume methods with no result
     * handling. VIVO turns push on and then queries the reg id. No register state is written in
     * any branch.
     */
    @Override
    public void turnOnPush(final Context context, RomType type) {
        MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush]");
        if (type == RomType.HUAWEI) {
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush] turnOnPush Complete");
                    } else {
                        Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                        MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush] turnOnPush failed");
                    }
                }
            });
        } else if (type == RomType.XIAOMI) {
            // The second argument is passed as null.
            MiPushClient.resumePush(context, null);
        } else if (type == RomType.HONOR) {
            HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void arg0) {
                    MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush] turnOnPush Complete");
                }

                @Override
                public void onFailure(int i, String s) {
                    MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush] turnOnPush failed");
                }
            });
        } else if (type == RomType.OPPO) {
            HeytapPushManager.resumePush();
        } else if (type == RomType.VIVO) {
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // Only state 0 is treated as success. For any other state, a message string is
                    // built and nothing is stored or retried.
                    if (0 != state) {
                        String log = "[turnOnPush onStateChanged] fail : " + state;
                    } else {
                        // The reg id is queried only after push has been turned on successfully.
                        // On failure, the code is put into local strings and not saved.
                        PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                            @Override
                            public void onFail(Integer code) {
                                String log = " 查询regid失败code= " + code;
                                String message = "[turnOnPush getRegId] errorCode=" + log;
                            }

                            @Override
                            public void onSuccess(String regId) {
                                // The reg id is saved under "vivo_push_id", the same key
                                // getSavedToken reads for VIVO. A later
                                // registerDeviceToServer(VIVO) therefore sends this value.
                                MXAPI.getInstance(context).saveKeyValue(context, "vivo_push_id", regId);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Mirrors turnOnPush, using the vendor pause or turn-off calls. Server registration and the
     * saved register state are not touched. The VIVO listener ignores the state it receives.
     */
    @Override
    public void turnOffPush(Context context, RomType type) {
        MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush]");
        if (type == RomType.HUAWEI) {
            HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush] turnOffPush Complete");
                    } else {
                        Log.e(TAG, "turnOffPush failed: ret=" + task.getException().getMessage());
                        MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush] turnOffPush failed");
                    }
                }
            });
        } else if (type == RomType.XIAOMI) {
            MiPushClient.pausePush(context, null);
        } else if (type == RomType.HONOR) {
            HonorPushClient.getInstance().turnOffNotificationCenter(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void arg0) {
                    MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush] turnOffPush Complete");
                }

                @Override
                public void onFailure(int i, String s) {
                    MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush] turnOffPush failed");
                }
            });
        } else if (type == RomType.OPPO) {
            HeytapPushManager.pausePush();
        } else if (type == RomType.VIVO) {
            PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {

                }
            });
        }
    }

    /**
     * 验证参数
     *
     * @return
     */
    private boolean verifyRequestParameters(Context context, RomType type) {
        // The token is read once for every branch. Any type outside the five falls through to true
        // even when its token is null. Example: HUAWEI whose meta-data lacks the app id gets "0"
        // from getAppId, which is not empty, so only the token decides.
        String token = getSavedToken(context, type);
        if (type == RomType.HUAWEI) {
            String appId = getAppId(context, type);
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> huawei appId {} and token {} ", appId, token);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(token)) {
                return false;
            }
        } else if (type == RomType.XIAOMI) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> xiaomi token {} ", token);
            if (TextUtils.isEmpty(token)) {
                return false;
            }
        } else if (type == RomType.HONOR) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> honor token {} ", token);
            if (TextUtils.isEmpty(token)) {
                return false;
            }
        } else if (type == RomType.OPPO) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> oppo token {} ", token);
            if (TextUtils.isEmpty(token)) {
                return false;
            }
        } else if (type == RomType.VIVO) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> vivo token {} ", token);
            if (TextUtils.isEmpty(token)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取当前项目中所填注册的推送的app id.
     *
     * @param type
     * @return
     */
    private String getAppId(Context context, RomType type) {
        // Finds the app id in one of two ways. HUAWEI, HONOR and VIVO read an int from manifest
        // meta-data and turn it into a string. XIAOMI and OPPO read a string resource by name. Any
        // type outside the five returns null.
        String appId = null;
        if (type == RomType.HUAWEI) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getInt returns 0 for an absent key, so a missing entry gives "0" rather
                // than null. appId stays null only when the package lookup throws.
                int appid = applicationInfo.metaData.getInt("com.huawei.hms.client.appid");
                appId = String.valueOf(appid);
                MXLog.log("mxpush_assist", "[MXPushAssistKit][getAppId] appId {} ", appId);
            } catch (PackageManager.NameNotFoundException e) {
                MXLog.log("mxpush_assist", "[MXPushAssistKit][getAppId] error {} ", e);
            }
        } else if (type == RomType.XIAOMI) {
            int xiaomi_appid_resId = context.getResources().getIdentifier("xiaomi_push_appid", "string", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists. In that case appId stays null
            // and HUAWEI-style checking does not apply to it.
            if (xiaomi_appid_resId > 0) {
                appId = context.getResources().getString(xiaomi_appid_resId);
                MXLog.log("mxpush_assist", "[MXPushAssistKit][init] app id {} ", appId);
                new StringBuilder().append("appid:").append(appId).toString();
            }
        } else if (type == RomType.HONOR) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                int appid = applicationInfo.metaData.getInt("com.hihonor.push.app_id");
                appId = String.valueOf(appid);
                MXLog.log("mxpush_assist", "[MXPushAssistKit][getAppId] appId {} ", appId);
            } catch (PackageManager.NameNotFoundException e) {
                MXLog.log("mxpush_assist", "[MXPushAssistKit][getAppId] error {} ", e);
            }
        } else if (type == RomType.OPPO) {
            try {
                // Any exception from the resource lookup is printed, and appId stays null.
                int xiaomi_appid_resId = context.getResources().getIdentifier("oppo_push_app_key", "string", context.getPackageName());
                if (xiaomi_appid_resId > 0) {
                    appId = context.getResources().getString(xiaomi_appid_resId);
                    new StringBuilder().append("appKey:").append(appId).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == RomType.VIVO) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // As with HUAWEI, a missing "com.vivo.push.app_id" yields "0", not null.
                int appid = applicationInfo.metaData.getInt("com.vivo.push.app_id");
                appId = String.valueOf(appid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appId;
    }

    /**
     * The main process runs under the package name itself. A process declared with its own name,
     * such as "pkg:remote", does not match and is treated as secondary.
     */
    private boolean isMainProcess(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        String processName = getCurrentProcessName(context);
        return packageName.equals(processName);
    }

    private String getCurrentProcessName(Context context) {
        // Scans the running app processes for this pid. If more than one entry had the pid, the
        // last one would win. Returns "" when the ActivityManager or its list is unavailable.
        int pID = Process.myPid();
        String processName = "";
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List l = am.getRunningAppProcesses();
        if (l == null || l.isEmpty()) {
            return "";
        }
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pID) {
                processName = info.processName;
            }
        }
        return processName;
    }


    /**
     * 记录当前用户的推送token是否注册成功。
     *
     * @param context
     * @param type    当前的推送平台类型。
     * @param flag    当前用户在调用注册第三方推送token的结果：true 已经注册，false 表示未注册或失败
     */
    private void refreshRegisterState(Context context, RomType type, boolean flag) {
        // The flag is stored as the string "true" or "false", not as a boolean. The key comes from
        // getSavedRegisterKey, which returns null for any type outside the five. A new
        // MXSharePreferenceUtils is built on each call.
        MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(context);
        preferenceUtils.saveString(getSavedRegisterKey(type), String.valueOf(flag));
    }

    /**
     * Maps a vendor to the android_type code sent at registration: XIAOMI 1, HUAWEI 2, VIVO 4,
     * OPPO 5, HONOR 6. Code 3 is not produced. Other types pass checking and are sent as "0".
     * Example: VIVO gives 4, which is sent as "4".
     */
    private int getAndroidType(RomType type) {
        if (type == RomType.XIAOMI) {
            return 1;
        } else if (type == RomType.HUAWEI) {
            return 2;
        } else if (type == RomType.VIVO) {
            return 4;
        } else if (type == RomType.OPPO) {
            return 5;
        } else if (type == RomType.HONOR) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * Each vendor's token lives under its own MXAPI key-value key. In this class, only
     * "vivo_push_id" is written, by turnOnPush. Other types return null.
     */
    private String getSavedToken(Context context, RomType type) {
        if (type == RomType.HUAWEI) {
            return MXAPI.getInstance(context).getValue(context, "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN");
        } else if (type == RomType.XIAOMI) {
            return MXAPI.getInstance(context).getValue(context, "mi_push_id");
        } else if (type == RomType.HONOR) {
            return MXAPI.getInstance(context).getValue(context, "MX_PUSH_HONOR_TOKEN");
        } else if (type == RomType.OPPO) {
            return MXAPI.getInstance(context).getValue(context, "oppo_push_id");
        } else if (type == RomType.VIVO) {
            return MXAPI.getInstance(context).getValue(context, "vivo_push_id");
        } else {
            return null;
        }
    }

    /**
     * Picks the MXSharePreferenceEngine constant under which refreshRegisterState saves that
     * vendor's register flag. Register and unregister callbacks for the same type overwrite the
     * same key.
     */
    private String getSavedRegisterKey(RomType type) {
        if (type == RomType.HUAWEI) {
            return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED;
        } else if (type == RomType.XIAOMI) {
            return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED;
        } else if (type == RomType.HONOR) {
            return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HONOR_PUSH_REGISTED;
        } else if (type == RomType.OPPO) {
            return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED;
        } else if (type == RomType.VIVO) {
            return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED;
        } else {
            return null;
        }

    }
}
