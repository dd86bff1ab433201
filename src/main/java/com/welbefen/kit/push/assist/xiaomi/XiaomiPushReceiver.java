/*
 * Receives Xiaomi MiPush callbacks and keeps the latest values they report in instance fields. A
 * successful register command result stores the id under mi_push_id and queues server registration
 * as a XIAOMI ROM. Other command results, message arrivals and pass-through messages only update
 * fields. A notification click, unless MXKit reports the React window as shown, writes the extras
 * as JSON to shared preferences under CUSTOM_NOTIFICATION_MSG_KEY and then starts this app's
 * launch activity.
 */
package com.welbefen.kit.push.assist.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XiaomiPushReceiver extends PushMessageReceiver {
    public static final String TAG = "[XiaomiPushReceiver]";
    /**
     * Last registration id; it is set by onCommandResult and onReceiveRegisterResult when the
     * register result code is 0.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    /**
     * Topic, alias and user account are overwritten by the most recent command result or message,
     * so each holds only the latest value.
     */
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    /**
     * The accept-time window bounds come from the first and second arguments of a successful
     * accept-time command.
     */
    private String mStartTime;
    private String mEndTime;


    //判断指定包名的应用是否已安装
    private boolean checkPackInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; the catch leaves
            // packageInfo null, so the method returns false instead of propagating the exception.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments may be null or have fewer than two entries. Missing positions become null
        // instead of throwing. For register, the first argument is the id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        MXLog.log("mxpush_assist", TAG + "[onCommandResult] reason {}", message.getReason());
        MXLog.log("mxpush_assist", TAG + "[onCommandResult] packageName {}", context.getPackageName());
        if ("register".equals(command)) {
            MXLog.log("mxpush_assist", TAG + "[onCommandResult] mRegId {}", mRegId);
            // A result code of 0 marks success; any other code leaves the fields and the stored id
            // unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // The id is saved before the registration task is queued. The task captures the
                // context passed to this callback.
                MXAPI.getInstance(context).saveKeyValue(context, "mi_push_id", mRegId);
                MXLog.log("mxpush_assist", TAG + "[onCommandResult] register device to server with id {} ", mRegId);
                NetRequestExecutor.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
                        mxPushAssistKit.registerDeviceToServer(context, MXPushBaseKit.RomType.XIAOMI);
                    }
                });
                MXLog.log("mxpush_assist", TAG + "[onCommandResult] save token to local");
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MXLog.d(TAG, "onNotificationMessageArrived");
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded. For
        // example, a message with both a topic and an alias updates mTopic and leaves mAlias as it
        // was.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // This check comes first, so while the React window is shown nothing is stored and no
        // activity is started.
        if (MXKit.getInstance().isReactWindowShow()) {
            MXLog.log("mxdebug", "[onNotificationMessageClicked] meeting is active, ignore notification click event!!!");
            return;
        }

        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        Map<String, String> eMap = message.getExtra();
        // Each extra becomes its own single-key object. For example, extras {a=1, b=2} are stored
        // as an array of two objects, [{"a":"1"},{"b":"2"}], in the map's key iteration order.
        JSONArray eArray = new JSONArray();
        for (String key : eMap.keySet()) {
            String value = eMap.get(key);
            JSONObject eJson = new JSONObject();
            eJson.put(key, value);
            eArray.add(eJson);
        }
        MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(context);
        // The extras JSON is written before the activity is started.
        sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", eArray.toJSONString());
        PackageManager pm = context.getPackageManager();
        // The check is made against this app's own package name; on success the intent comes from
        // getLaunchIntentForPackage for that same package.
        if (checkPackInfo(context, context.getPackageName())) {
            Intent bIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(bIntent);
        } else {
            // The toast is created with null text and then filled by setText with a message naming
            // the package.
            Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText("没有安装" + context.getPackageName());
            toast.show();
        }
    }


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MXLog.d(TAG, "onReceivePassThroughMessage");
        // Pass-through payloads are only copied into fields; nothing is displayed or launched.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }


    /**
     * 注册命令的响应结果通过这个方法返回。
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Mirrors the register branch of onCommandResult but only sets mRegId; it neither saves
        // the id nor queues server registration.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        MXLog.log("mxpush_assist", TAG + "[onReceiveRegisterResult] reason {}", message.getReason());

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }
}
