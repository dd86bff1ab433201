/*
 * Handles a click on a third-party push notification by reading the message stored under
 * CUSTOM_NOTIFICATION_MSG_KEY and opening what it points to. Under a per-instance lock,
 * handleNotificationClick checks three things: the stored message is not the NO_UNIQUE_IDENTIFIER
 * marker, the client tab screen exists, and no meeting window is showing. It then calls handleMsg,
 * which routes to a web URL, an app URL or a chat conversation, in that priority. When a gesture
 * or password check is active, handleMsg hands the target to the password screen instead, and it
 * clears the stored message on the paths that reach the password screen or the end.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AttachmentLoadListener;

public class PushNotificationClickListener implements MXKit.MXCustomPushNotificationClickListener {
    /**
     * Serializes clicks on this listener instance, so two clicks do not read and clear the stored
     * message at once.
     */
    private Object lock = new Object();

    private void handleMsg(Context context, String msgContent) {
        MXSharePreferenceUtils mxh5SharePreferenceUtils = new MXSharePreferenceUtils(context);
        try{
            // The stored content is a JSON array of objects. Each key is read from whichever
            // entries have it, and a later entry overwrites an earlier one; for example,
            // [{"mId":"7"},{"url":"/a"}] gives mId 7 and url /a.
            JSONArray json = JSON.parseArray(msgContent);
            if(json == null || json.size() == 0){
                // Returning here leaves the stored message in place.
                return;
            }
            MXCurrentUser account = MXAPI.getInstance(context).currentUser();
            if(account == null){
                return;
            }
            String mId = null;
            String url = null;
            String appUrl = null;
            for(int i = 0; i < json.size(); i++){
                JSONObject j = json.getJSONObject(i);
                if(j.containsKey("mId")){
                    mId = j.getString("mId");
                }
                if(j.containsKey("app_url")){
                    appUrl = j.getString("app_url");
                }
                if(j.containsKey("url")){
                    url = j.getString("url");
                }
            }
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] parse store message，mId is " + mId);
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] parse store message，app_url is " + appUrl);
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] parse store message，url is " + url);

            // A url wins over app_url, and both win over mId.
            if (!TextUtils.isEmpty(url)) {
                // With a gesture or password check active, the url goes to the password screen
                // instead of being opened, and the stored message is cleared before returning.
                boolean condition = MXKit.getInstance().isGesturePwdViewEnabled(context)
                        || MXKit.getInstance().isPasswordCheckActive();
                if (condition) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] pass check page is show, return this handler");
                    PasswordEntryHelper.getInstance().showPasswordEntry(context,
                            account.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND, -1, true, -999, url);
                    //清除数据
                    mxh5SharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
                    return;
                }else {
                    if(url.startsWith("launchApp://")){
                        MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, url);
                    }else if(url.startsWith("http") || url.startsWith("/")){
                        if(url.startsWith("/")){
                            // Root-relative paths get the server host prepended, so "/news/1"
                            // becomes the host followed by "/news/1".
                            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                        }
                        Intent intent = new Intent(context, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                        // NEW_TASK is needed because this context need not be an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("mxkit_event_scenario_id", 1501);
                        context.startActivity(intent);
                    }
                }
            }else if (!TextUtils.isEmpty(appUrl)) {
                boolean condition1 = MXKit.getInstance().isGesturePwdViewEnabled(context)
                        || MXKit.getInstance().isPasswordCheckActive();
                if (condition1) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] pass check page is show, return this handler");
                    PasswordEntryHelper.getInstance().showPasswordEntry(context,
                            account.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND, -1, true, -999, appUrl);
                    //清除数据
                    mxh5SharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
                    return;
                }else {
                    MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, appUrl);
                    // After launching, an app url that contains the mail app id also triggers a
                    // new-mail check.
                    if(appUrl.contains(MXMail.getInstance().getMailAppID(context))){
                        // 收取邮件
                        MXMail.getInstance().checkNewMail(context, new AttachmentLoadListener());
                    }
                }
            } else{
                // With neither url set, mId must name a message stored for the current user; if it
                // is missing or not found, the method returns without clearing the stored message.
                if (TextUtils.isEmpty(mId)) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] mId is null, return this handler");
                    return;
                }
                ConversationMessage message = MXUIEngine.getInstance().getChatManager().
                        getConversationMessageById(context, mId, account.getId());
                if (message == null) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] message is null, return this handler");
                    return;
                }
                // When a lock check is active, the conversation id goes to the password screen
                // instead of the chat being entered.
                boolean condition1 = MXKit.getInstance().isGesturePwdViewEnabled(context)
                        || MXKit.getInstance().isPasswordCheckActive();
                if (condition1) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] pass check page is show, return this handler");
                    PasswordEntryHelper.getInstance().showPasswordEntry(context,
                            account.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND, -1, true,
                            message.getConversation_id(), null);
                    //清除数据
                    mxh5SharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
                    return;
                }
                MXUIEngine.getInstance().getChatManager().
                        autoEnterChat(context, message.getConversation_id());
            }
            //清除数据
            mxh5SharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
        }catch (Exception e){
            // Any exception in parsing or routing lands here before the final clear, so the stored
            // message is kept.
            e.printStackTrace();
        }
    }

    @Override
    public void handleNotificationClick(Context context) {
        synchronized (lock) {
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] start handle third push notification");
            MXSharePreferenceUtils mxh5SharePreferenceUtils = new MXSharePreferenceUtils(context);
            String msgContent = mxh5SharePreferenceUtils.getString("CUSTOM_NOTIFICATION_MSG_KEY");
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] from local store message is " + msgContent);

            // This marker value means there is nothing to open.
            if(TextUtils.equals(msgContent, "NO_UNIQUE_IDENTIFIER")){
                return;
            }
            // This guard and the meeting guard below return early, leaving the stored message in
            // place for a later call.
            if (!MXKit.getInstance().isClientIsExist()) {
                MXLog.e("MXTabActivity", "[PushNotificationClickListener] ClientTabActivity is not exist, so return");
                return;
            }
            if (MXKit.getInstance().isReactWindowShow()) {
                MXLog.e("MXTabActivity", "meeting is active, ignore notification click event!!!");
                return;
            }
            handleMsg(context, msgContent);
        }
    }
}
