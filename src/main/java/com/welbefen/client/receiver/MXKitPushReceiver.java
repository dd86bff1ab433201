/*
 * Listens for the kit's outside-push broadcast, parses its JSON payload, and acts on it. "upgrade"
 * events update or clear the new-version flag and trigger a refresh broadcast, or save a reminder
 * while the app is in the background. Mail notifications are re-broadcast as they are.
 * Mail-forward results show a floating notice and clear the outbox entry. Third-party app
 * notifications are filtered by timestamp, then shown as a floating window in the foreground or as
 * a system notification in the background, unless a vendor push service is registered. The fields
 * appUrl, body, title and avatarUrl pass notice data from onReceive to the float-window callbacks.
 */
package com.welbefen.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.ui.widget.CustomNoticWindow;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.LoginPrefs;
import unnamed.NotificationHelper;
import unnamed.PreferenceUtils;

public class MXKitPushReceiver extends BroadcastReceiver
{
    /**
     * These instance fields are filled in onReceive and read later by showNotice and the
     * AppPermissionListener callback. A key absent from the payload leaves whatever value the
     * field already holds.
     */
    String appUrl = "";
    String body = "";
    String title = "";
    String avatarUrl = null;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if (intent.getAction().equals("com.welbefen.kit.outside.push.message"))
        {
            String msg = intent.getStringExtra("outside_push_message_key");
            // A null or empty message is ignored completely.
            if (msg != null && !"".equals(msg))
            {
                JSONObject jsonObject = null;
                try
                {
                    // If parsing fails, the error is logged and jsonObject stays null, so no
                    // branch below runs.
                    jsonObject = JSON.parseObject(msg);
                } catch (Exception e)
                {
                    MXLog.e("mx_app_warning", e);
                }
                if (jsonObject != null)
                {
                    String event = jsonObject.getString("event");

                    if (event != null && !"".equals(event) && "upgrade".equals(event))
                    {
                        MXLog.log("mxmessage", "[MXKitPushReceiver] receive upgrade msg, msg is " + msg);
                        if (MXKit.getInstance().isForeground())
                        {
                            MXLog.log("mxmessage", "[MXKitPushReceiver] App is foreground");
                            // fastjson's getIntValue returns 0 for a missing key. A missing
                            // version_code therefore never exceeds the installed version, and the
                            // flag is cleared.
                            int msgVersionCode = jsonObject.getIntValue("version_code");
                            if (msgVersionCode > PreferenceUtils.getVersionCode(context))
                            {
                                LoginPrefs.markNewVersionAvailable(context);
                            } else
                            {
                                LoginPrefs.clearNewVersionFlag(context);
                            }
                            // The refresh broadcast is sent with the app's signature permission,
                            // so only receivers holding that permission get it.
                            Intent inte = new Intent();
                            inte.setAction("com.welbefen.client.refrsh.new.version");
                            inte.putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
                            context.sendBroadcast(inte, MXKit.getInstance().getAppSignaturePermission());
                        } else
                        {
                            MXLog.log("mxmessage", "[MXKitPushReceiver] App is background");
                            // In the background only a stored "mx_upgrade_reminder" flag is set;
                            // the version comparison and the refresh broadcast are skipped.
                            MXAPI.getInstance(context).saveKeyValue(context, "mx_upgrade_reminder", "true");
                        }
                    }
                    // The type is checked separately from the event, so one payload can trigger
                    // both the upgrade handling above and one of the branches below.
                    String type = jsonObject.getString("type");
                    if (type != null && "EMAIL_NOTIFICATION".equals(type))
                    {
                        Intent in = new Intent();
                        in.setAction("com.welbefen.client.push.mail");
                        // The raw message string is forwarded unchanged for the mail component to
                        // parse.
                        in.putExtra("mail_exchange_push_info", msg);
                        context.sendBroadcast(in, MXKit.getInstance().getAppSignaturePermission());
                    }
                    else if ("EMAIL_FORWARD_NOTIFICATION".equals(type)) {
                        MXLog.log("mxmail"
                                        , "[MXKitPushReceiver][onReceive](United Forward) receive EMAIL_FORWARD_NOTIFICATION data {} "
                                        , jsonObject.toJSONString()
                        );
                        // The mail dismiss-dialog broadcast is sent before any other handling of
                        // the forward result.
                        Intent dismissDialog = new Intent("mxkit_action_mail_dismiss_dialog");
                        context.sendBroadcast(dismissDialog, MXKit.getInstance().getAppSignaturePermission());

                        // Only status 1 chooses the success title and message. Any other value,
                        // including 0 when the key is missing, chooses the failure texts.
                        int status  = jsonObject.getIntValue("status");
                        String uid = jsonObject.getString("uid");
                        jsonObject.getString("email");
                        String localUid = jsonObject.getString("localUid");
                        String message = jsonObject.getString("message");

                        if(MXKit.getInstance().isForeground()) {
                            MXLog.log("mxmail"
                                          , "[MXKitPushReceiver][onReceive](United Forward) app is in FG"
                            );
                            String mailAppID = MXMail.getInstance().getMailAppID(context);
                            AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(context, mailAppID);
                            if (appInfo != null) avatarUrl = appInfo.getAvatar_url();

                            title = status == 1
                                ? context.getString(R.string.client_push_mail_forward_succee_title)
                                : context.getString(R.string.client_push_mail_forward_failure_title);

                            body = status == 1
                                ? context.getString(R.string.client_push_mail_forward_success_message)
                                : context.getString(R.string.client_push_mail_forward_failure_message);

                            appUrl = "launchApp://" + mailAppID;

                            // The notice is shown only through the float-window permission flow.
                            // showNotice reads the fields set just above.
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(context, () -> {
                                showNotice(context);
                            });
                        }

                        // The outbox entry is removed for every forward result, in the foreground
                        // or the background.
                        MXMail.getInstance().deleteMessageFromOutBox(status, message, uid, localUid);
                    }
                    else if (!TextUtils.isEmpty(type) && TextUtils.equals("MX_THIRDPART_APP_NOTIFICATION", type))
                    {
                        // The timestamp comes from a separate extra, while the title, body and
                        // URLs still come from the outer payload.
                        String notificationBody = intent.getStringExtra("outside_push_message_body_key");
                        JSONObject jsonObjectActual = null;
                        try
                        {
                            jsonObjectActual = JSON.parseObject(notificationBody);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Without a parsable body containing "timestamp", nothing further is done
                        // for this notification.
                        if (jsonObjectActual != null && jsonObjectActual.containsKey("timestamp"))
                        {
                            String timestamp = jsonObjectActual.getString("timestamp");
                            // 获取app切换到前台的时间，如果获取业务的时间比这个时间点要小的话，不进行通知消息显示
                            int recentTimeLong = (int) (MXKit.getInstance().getBecomeForegroundTimeStmap() / 1000);
                            // Example: with a stored value of 5 and a foreground time of 1000
                            // seconds, the sum is 1005. A timestamp of "1003" is below it, so the
                            // method returns without showing anything.
                            Integer lastWorkSysTimed = (Integer) MXAPI.readObj("SYNC_SERVER_TIME");
                            if (lastWorkSysTimed + recentTimeLong > Integer.parseInt(timestamp))
                            {
                                return;
                            }
                            // Each field is overwritten only if its key is present; otherwise the
                            // value from an earlier message, or the initial "", stays.
                            if (jsonObject.containsKey("app_url"))
                            {
                                appUrl = jsonObject.getString("app_url");
                            }
                            if (jsonObject.containsKey("body"))
                            {
                                body = jsonObject.getString("body");
                            }

                            if (jsonObject.containsKey("title"))
                            {
                                title = jsonObject.getString("title");
                            }
                            // With no app_url, "url" is used as the target and no avatar lookup or
                            // mail check is made.
                            if (TextUtils.isEmpty(appUrl))
                            {
                                if (jsonObject.containsKey("url"))
                                {
                                    appUrl = jsonObject.getString("url");
                                }
                            } else
                            {
                                // 去掉 "launchApp://" 前缀后取应用ID
                                String s1 = appUrl.substring(12);
                                String[] split = s1.split("/");
                                String appId = split[0];
                                AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(context, appId);
                                if (appInfo != null) avatarUrl = appInfo.getAvatar_url();
                                String mailAppID = MXMail.getInstance().getMailAppID(context);
                                if (!TextUtils.isEmpty(mailAppID))
                                {
                                    // When the notification comes from the mail app, a new-mail
                                    // check is started. Its success passes to the base callback,
                                    // and onSuccess ignores the response.
                                    if (TextUtils.equals(mailAppID, appId))
                                    {
                                        MXAPI.getInstance(context).checkNewMail(context, new MXRequestCallBack(context)
                                        {
                                            @Override
                                            public void success(Object object)
                                            {
                                                super.success(object);
                                            }

                                            @Override
                                            public void onSuccess(String responseInfo)
                                            {

                                            }
                                        });
                                    }

                                }
                            }

                            // In the background, a local notification is posted only when none of
                            // the vendor push services is both registered and holding a non-empty
                            // token.
                            if (!MXKit.getInstance().isForeground())
                            {
                                String vivoRegID = MXAPI.getInstance(context).getValue(context, "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN");
                                boolean vivoInit = MXAPI.getInstance(context).isHWMXPushServiceRegisted(context);

                                String XmRegID = MXAPI.getInstance(context).getValue(context, "mi_push_id");
                                boolean XmInit = MXAPI.getInstance(context).isXMMXPushServiceRegisted(context);

                                String vivoToken = MXAPI.getInstance(context).getValue(context, "vivo_push_id");
                                boolean vivoPushInit = MXAPI.getInstance(context).isVIVOMXPushServiceRegisted(context);

                                String oppoRegToken = MXAPI.getInstance(context).getValue(context, "oppo_push_id");
                                boolean oppoPushInit = MXAPI.getInstance(context).isOPPOMXPushServiceRegisted(context);

                                String honorRegToken = MXAPI.getInstance(context).getValue(context, "MX_PUSH_HONOR_TOKEN");
                                boolean honorPushInit = MXAPI.getInstance(context).isHonorServiceRegistered(context);

                                // Each of these three branches is left empty on purpose, so any
                                // registered vendor service suppresses the local notification.
                                if ((!TextUtils.isEmpty(vivoRegID) && vivoInit) || (!TextUtils.isEmpty(XmRegID) && XmInit))
                                {//小米、华为
                                    //如果已经使用了官方推送，则不再使用自定推送
                                } else if ((!TextUtils.isEmpty(vivoToken) && vivoPushInit) || (!TextUtils.isEmpty(oppoRegToken) && oppoPushInit))
                                {//vivo 欧珀
                                    //如果已经使用了官方推送，则不再使用自定推送
                                }else if(!TextUtils.isEmpty(honorRegToken) && honorPushInit) {
                                    //如果已经使用了官方推送，则不再使用自定推送
                                }  else
                                {
                                    ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.setContent(body);
                                    chatMessage.setName(title);
                                    // The timestamp is in seconds, and appending "000" turns it
                                    // into milliseconds, for example "1700" becomes 1700000.
                                    chatMessage.setCreatedTime(Long.parseLong(timestamp + "000"));
                                    chatMessage.setChatID(0);
                                    NotificationHelper.handleAutoOpenNotification(context, chatMessage, body, appUrl);
                                }
                            } else
                            {
                                // In the foreground, a floating notice is shown once the overlay
                                // permission flow succeeds. It uses the avatar, title, body and
                                // URL set above.
                                FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new AppPermissionListener()
                                {

                                    @Override
                                    public void handleOverLaySuccess()
                                    {
                                        CustomNoticWindow.getInstance().showNoticWindow(context, avatarUrl, title, body, appUrl);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The fields are read when the callback fires, not when it was registered.
     */
    private void showNotice(Context context) {
        CustomNoticWindow.getInstance().showNoticWindow(context,avatarUrl,title,body,appUrl);
    }
}
