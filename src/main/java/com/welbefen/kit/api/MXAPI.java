/*
 * Acts as the kit's public facade: one lazily created object whose methods forward to a shared
 * MXInternalService, start kit screens with Intents that carry named extras, or read and write
 * preferences, caches and the chat database directly. Methods that rely on the internal service do
 * nothing, or return false, 0 or null, until getInstance has set it. Share and select flows hand
 * data over in two ways: callbacks are parked in MXCallbackHost under a key that travels in the
 * Intent, and bulky payloads go through the ChatSettings singleton rather than the extras. Mail
 * sharing under an app lock is split across cacheShareAction, launchShareActivityIfPossible and
 * clearShareAction, which coordinate through the ChatSettings tenant value and the
 * DEFAULT_STACK_FLAG_MAIL_SHARE activity stack.
 */
package com.welbefen.kit.api;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomMessage;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXConversationCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.MXCallbackHost;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.ChangePasswordAuthenticationActivity;
import com.welbefen.kit.internal.common.ContactsConfigActivity;
import com.welbefen.kit.internal.common.MXChatHistoryRecoverActivity;
import com.welbefen.kit.internal.common.SafetyDepositBoxNewActivity;
import com.welbefen.kit.internal.common.SystemChangePasswordActivity;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchTabShowActivity;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.ConversationSettingPublicTypeActivity;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.sso.SSOLoginActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.domain.DomainActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.net.ssl.TrustManager;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ActivityUtils;
import unnamed.ApiCallback;
import unnamed.CacheEngine;
import unnamed.CertificateLoader;
import unnamed.CertificateTrustManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ContactService;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.CryptoUtil;
import unnamed.FileUtils2;
import unnamed.StringUtils3;
import unnamed.ImageUtil;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;
import unnamed.TextViewUtils;

/**
 * Instances hold no state of their own. Both fields are static, so every caller shares the one
 * MXAPI and the one internal service behind it.
 */
public class MXAPI {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static MXAPI instance;
    /**
     * Set by the first getInstance call and afterwards only handed the newest Context. Every
     * forwarding method checks it for null before use.
     */
    private static MXInternalService mInternalService;

    private MXAPI() {
    }

    /**
     * deleteObj, readObj and saveObj are static and need no getInstance call. All three pass the
     * same file name key to WBSysUtils unchanged.
     */
    public static void deleteObj(String filename) {
        WBSysUtils.deleteObj(filename);
    }

    /**
     * Keeps the shared internal service in step with the caller. The first call builds the service
     * from this Context, and later calls pass the Context to setContext, so the service always
     * receives the Context from the most recent call. A Context is required on every call for this
     * reason, even after the instance exists.
     */
    public static MXAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MXAPI();
        }
        if (mInternalService == null) {
            mInternalService = MXInternalService.getInstance(context);
        } else {
            mInternalService.setContext(context);
        }
        return instance;
    }

    public static Serializable readObj(String filename) {
        return WBSysUtils.readObj(filename);
    }

    public static void saveObj(String filename, Serializable obj) {
        WBSysUtils.saveObj(filename, obj);
    }

    /**
     * Static, so it works without getInstance. An empty message or convId returns before the
     * database is touched. convId must be a decimal integer: "12" looks up conversation 12, while
     * "c12" makes Integer.parseInt throw NumberFormatException.
     */
    public static void sendLeaveMessage(Context context, String convId, String message) {

        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(convId)) {
            return;
        }
        ChatDatabase db = ChatDatabase.getInstance(context);
        Conversation conv = db.queryConversation(Integer.parseInt(convId));
        ConversationMessage escapeMsg = ChatMessageUtils.createTextMessage(context, conv, message);
        // The message is first stored through sendLocalMessage and then queued for sending. The
        // same message object goes to both calls.
        ChatMessageUtils.sendLocalMessage(context, conv, escapeMsg);
        // All three listener methods are empty, so the caller is never told whether the queued
        // send succeeds or fails.
        ConversationMessageSender.getInstance().queueDraftSend(context, conv, escapeMsg, new ConversationMessageSender.MessageSendListener() {
            @Override
            public void onNewConversationSuccess(Conversation conversation) {

            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {

            }

            @Override
            public void onMessageSendFail(MXError error) {

            }
        });

    }

    /**
     * 判断指定的应用是否存在
     *
     * @param context
     * @param pkg     应用标识
     * @return 如果存在返回true, 否则返回false
     */
    public boolean appExist(Context context, String pkg) {

        // Looks the package up among the apps stored for the current identity: the identity id and
        // pkg together form the key for getAppInfo3, and a non-null row means true. A missing
        // user, a missing current identity or a null pkg each return false without a database
        // query.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        if (pkg == null)
            return false;
        int login_id = user.getCurrentIdentity().getId();
        return ChatDatabase.getInstance(context)
                           .getAppInfo3(login_id, pkg) != null ? true : false;
    }

    /**
     * 审计并截屏
     */
    public void auditAndScreenShot(final Context context,
                                   WBViewCallBack callBack) {
        // Forwards to the internal service together with the caller's Context and callback.
        // Nothing happens and the callback is not called when the service is missing.
        if (mInternalService != null) {
            mInternalService.auditAndScreenShot(context, callBack);
        }
    }

    /**
     * 当在邮箱分享时邮箱是程序锁开启状况下，
     * 则需要缓存分享信息，在输完解锁密码之后进行分享邮箱
     */
    public void cacheShareAction(Activity activity, String action) {
        // getInstance(activity) also hands this activity to the shared internal service before the
        // user is read. With no current user, nothing is cached.
        MXCurrentUser user = getInstance(activity).currentUser();
        if (user == null) {
            return;
        }
        // The action is recorded only when the password entry screen will be shown for this login
        // name. Otherwise the share goes ahead without caching, and only a log line is written.
        if (MXKit.getInstance().needShowPwdEntry(activity, user.getLoginName())) {
            MXLog.log("mxmail", "[MessageCompose][cacheShareAction] MXContext share action");
            ChatSettings.getInstance().setTenant(action);
            // The ChatSettings tenant slot holds the cached action. Reading it back right after
            // setting it means only the "share_action_mail" value pushes the activity; any other
            // action string is stored but pushes nothing.
            if ("share_action_mail".equals(ChatSettings.getInstance().getTenant())) {
                MXLog.log("mxmail", "[MessageCompose][cacheShareAction] pushActivity2AssignFlagStack");
                // Parking the activity on the named stack lets launchShareActivityIfPossible find
                // it and restart its class later, and lets clearShareAction pop it.
                ActivityManager.getActivityManager().pushActivity2AssignFlagStack(activity,
                        "DEFAULT_STACK_FLAG_MAIL_SHARE");
            }
        } else {
            MXLog.log("mxmail", "[MessageCompose][cacheShareAction] no need check password");
        }
    }

    /**
     * 修改密码
     */
    public void changePassword(Context context, boolean forgetPwd, String phone, String loginName, int identyType) {
        // Delegates with a null token and null space info, so the nonce and tmp_token extras are
        // left out of the Intent.
        changePassword(context, forgetPwd, phone, loginName, identyType, null, null);
    }

    public void changePasswordAuthentication(Context context, int identyType, String loginName, String phone) {
        // The argument order changes here: start receives phone before loginName, while this
        // method takes loginName first.
        ChangePasswordAuthenticationActivity.start(context, identyType, phone, loginName);
    }

    /**
     * 根据登录名修改密码
     */
    public void changePasswordWithName(Context context, String loginName, int identityType) {
        // Opens the same screen as changePassword but sets only the loginName and identyType
        // extras. The forgetPwd and phone extras are absent.
        Intent intent = new Intent(context, SystemChangePasswordActivity.class);
        intent.putExtra("loginName", loginName);
        intent.putExtra("identyType", identityType);
        context.startActivity(intent);
    }

    /**
     * 启动聊天界面
     *
     * @param ids      用户ID数组
     * @param callback 回调
     */
    public void chat(String[] ids, MXApiCallback callback) {
        // A null or empty id array returns without calling the callback.
        if (ids == null || ids.length == 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.chat(ids, null, null, callback);
        }
    }

    /**
     * 检查当前账号
     */
    public void checkCurrentAccount(String server_url, WBViewCallBack callBack) {
        if (mInternalService != null) {
            mInternalService.checkCurrentAccount(server_url, callBack);
        }
    }

    /**
     * false is returned both when there is no unread mark and when the internal service is
     * missing, so callers cannot tell the two cases apart.
     */
    public boolean checkNetworkCircleUnread(int network_id) {
        if (mInternalService != null) {
            return mInternalService.checkCircleUnreadMark(network_id);
        }
        return false;
    }

    /**
     * 检测新邮件
     *
     * @param callBack 结果回调接口
     */
    public void checkNewMail(final Context context, MXRequestCallBack callBack) {
        // Forwards to the internal service. Without it, the callback is never called.
        if (mInternalService != null) {
            mInternalService.checkNewMail(context, callBack);
        }
    }

    public boolean checkSupportThirdPushRom() {
        // Returns true when any one of the six ROM checks matches. A device that matches none of
        // them gets false.
        if (RomUtils.checkIsMiuiRom() || RomUtils.checkIsHuaweiRom() || RomUtils.isVIVO() || RomUtils.checkIsOppoRom() || RomUtils.isOnePlus() || RomUtils.isHonor()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除应用通知
     */
    public void clearAppNotification(Context context) {
        // cancelAll removes every notification this app has posted, not only those posted by the
        // kit.
        NotificationManager mng = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mng.cancelAll();
    }

    /**
     * 清除缓存的邮箱分享动作并回到主界面
     */
    public void clearShareAction(Activity activity) {
        // Does nothing unless the action cached by cacheShareAction is the mail share. The steps
        // then undo it in order: pop the parked activity, close the app auth screen, clear the
        // tenant so later checks see no pending share, and switch to the main screen.
        if (!"share_action_mail".equals(ChatSettings.getInstance().getTenant())) {
            return;
        }
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(activity, "DEFAULT_STACK_FLAG_MAIL_SHARE");
        PasswordEntryHelper.getInstance().finishAppAuthActivity(activity);
        ChatSettings.getInstance().setTenant(null);
        MXKit.getInstance().switchToMainScreen(activity);
    }

    /**
     * 打开通讯录设置界面
     */
    public void contactsConfig(Context context) {
        Intent intent = new Intent(context, ContactsConfigActivity.class);
        context.startActivity(intent);
    }

    /**
     * 拷贝 到 clipboard
     */
    public void copyLink(Context context, String data) {
        // Uses the older android.text ClipboardManager, which stores plain text. The toast
        // confirming the copy is shown whatever data holds.
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(data);
        WBSysUtils.toast(context,
                context.getString(R.string.mx_toast_have_copy_link_to_clipboard), 0);
    }

    /**
     * 创建云文件
     *
     * @param topicid  专题ID
     * @param folderid 目录ID
     */
    public void createCloudFile(int topicid, int folderid) {
        if (mInternalService != null) {
            mInternalService.createCloudFile(topicid, folderid);
        }
    }

    /**
     * 创建一个群
     */
    public void createGraph(Activity activity, ConversationGraph conversationGraph,
                            String[] ids, MXJsonCallBack callBack) {
        // Forwards the activity, graph, ids and callback unchanged. No check is made on ids here.
        if (mInternalService != null) {
            mInternalService.createGraph(activity, conversationGraph, ids, callBack);
        }
    }

    /**
     * 获得当前用户
     */
    public MXCurrentUser currentUser() {

        // Returns null when getInstance has never run. Otherwise it returns whatever the service
        // reports, which callers such as cacheShareAction also check for null.
        if (mInternalService != null) {
            return mInternalService.getCurrentUser();
        } else {
            return null;
        }
    }

    /**
     * 使用默认密钥解密
     *
     * @param cipherText    密文
     * @param cipherSaltStr 与加密时一致的盐字符串
     * @return 解密后的明文，失败返回 null
     */
    public String decrypt(String cipherText, String cipherSaltStr) {
        // The key is a constant fixed in this method, and the salt must match the one used for
        // encryption. Any exception is printed and turned into a null result, so null signals
        // failure.
        try {
            return CryptoUtil.decrypt("YOUR_FIXED_KEY", cipherText, cipherSaltStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as decrypt, except the caller supplies the key. Exceptions are handled the same way and
     * give null.
     */
    public String decryptString(String fixed_key, String cipherText, String cipherSaltStr) {
        try {
            return CryptoUtil.decrypt(fixed_key, cipherText, cipherSaltStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteJsDecryptFiles() {
        // Removes the whole encryptedTempDir folder directly under the kit cache root, together
        // with everything inside it.
        String fileDirPath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "encryptedTempDir";
        FileUtils2.deleteRecursively(new File(fileDirPath));
    }

    public void deleteMyDownloadFiles(Context context) {
        if (null != mInternalService) {
            // Forwards to the internal service. The Context passed here is not checked.
            mInternalService.deleteMyDownloadFiles(context);
        }
    }

    public void deleteScreenShotFile(Context context, String fileId) {
        // The file id is passed to the same CacheEngine that getScreenShotFile lists from.
        CacheEngine.getInstance(context).deleteScreenShotFile(fileId);
    }

    public void disableGesture(Context context, String loginName) {
        // Both per-login settings change together. The verify flag is stored as the string
        // "false", not as a boolean.
        MXSharePreferenceEngine.disableGesturePwd(context, loginName);
        MXSharePreferenceEngine.setApkVerity(context, loginName, "false");
    }

    /**
     * 设定免打扰
     *
     * @param state    免打扰状态
     * @param callBack 回调
     */
    public void disturbSet(int state, MXRequestCallBack callBack) {
        if (mInternalService != null) {
            // The state value is passed on unchecked. Without the internal service, the callback
            // is not called.
            mInternalService.disturbSet(state, callBack);
        }
    }

    /**
     * 加密
     *
     * @param content    明文
     * @param saltString 盐字符串
     * @return 密文
     */
    public String encryptString(String content, String saltString) {
        // Unlike decrypt, this method does not catch exceptions from CryptoUtil; they reach the
        // caller.
        return CryptoUtil.encrypt(content, saltString);
    }

    /**
     * 强制刷新企业圈
     */
    public void forceRefreshCircle() {

        if (mInternalService != null) {
            mInternalService.forceRefreshCircle();
        }
    }

    /**
     * 得到应用中心的所有应用的信息
     *
     * @param callback 回调
     */
    public void getAppCenterInfos(AppInfoCallback callback) {

        if (mInternalService != null) {
            mInternalService.getAppCenterInfos(callback);
        }

    }

    /**
     * 根据人员ID获取缓存的人员信息
     */
    public CachePerson getCachePerson(Context context, int person_id) {
        MXPersonCacheHolder cache = MXPersonCacheHolder.getInstance();
        return cache.getCachePersonByID(context, person_id);
    }

    public void getConfig(String link, WBViewCallBack callBack) {
        // Builds a GET request to link with one parameter, client=android, and no body or headers,
        // then runs it through a new RequestExecutor.
        RequestBuilder2 mRequestBuilder = new RequestBuilder2();
        mRequestBuilder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client", "android"));
        mRequestBuilder.setUrl(link);
        mRequestBuilder.setBody(null);
        mRequestBuilder.setHeaders(null);
        mRequestBuilder.setParams(params);
        ApiCallback httpCallback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                if (callBack != null)
                    callBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // Only a JSONObject result is accepted. Its "secretStr" field is passed on, and
                // fastjson's getString returns null when that key is absent. Any other result
                // type, or a null callBack, is only logged, and the caller hears nothing.
                if (callBack != null && obj instanceof JSONObject) {
                    JSONObject objResult = (JSONObject) obj;
                    String secretStr = objResult.getString("secretStr");
                    callBack.success(secretStr);
                } else
                    MXLog.log("error", "[LoginHelper] [getConfig] obj:{}", obj);
            }
        };
        // The view callback is also attached to the HTTP callback before the request runs. The
        // failure path above forwards errors to the same callBack as well.
        httpCallback.setViewCallBack(callBack);
        RequestExecutor mRequestExecutor = new RequestExecutor(httpCallback);
        mRequestExecutor.execute(mRequestBuilder);
    }

    public String getCurrentTimeString() {
        // A new formatter is made on each call. It formats the current moment in the device's
        // default time zone, with a four-digit year and a 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    @Deprecated
    public boolean getFeatureOfIMEnable(Context context) {
        return MXFeatureEngine.getInstance(context).isIMEnable();
    }

    @Deprecated
    public boolean getFeatureOfMailEnable(Context context) {
        return MXFeatureEngine.getInstance(context).isMailEnable();
    }

    /**
     * 获取文件的 FileProvider Uri，并授予读取权限
     */
    public Uri getFileProviderUri(Context context, File apk, Intent intent) {
        // The read grant flag is added to the Intent the caller passes in, not to a new one. The
        // caller must therefore send that same Intent along with the returned Uri for the
        // receiving app to read the file.
        Uri furi = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), apk);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return furi;
    }

    /**
     * 计算 md5
     *
     * @param content 字符串
     * @return md5字符串
     */
    public String getMD5String(String content) {
        return StringUtils3.md5(content);
    }

    public int getNetworkUserId(int network_id) {
        if (mInternalService != null) {
            // 0 is returned both for the value the service reports and for a missing service.
            return mInternalService.getNetworkUserID(network_id);
        }
        return 0;
    }

    /**
     * 获取系统默认通知提示音
     */
    public Uri getNotifySound(Context context) {
        // The context argument is not used. The system's default notification sound URI is
        // returned as it is.
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    /**
     * 缓存的公共号信息
     */
    public HashMap<String, ConversationOcuInfo> getOcuInfoList() {
        MXCacheManager cacheManager = MXCacheManager.getInstance();
        // Returns the map held by the cache manager. Nothing is copied here.
        return cacheManager.cachedOcuinfos();
    }

    public long getPasswordEndTime(Context context, String loginName) {
        // Password end time and input count are stored per login name in MXSharePreferenceEngine.
        // setPasswordEndTime and setPwdInputCount write the values these methods read.
        return MXSharePreferenceEngine.getPasswordEndTime(context, loginName);
    }

    public int getPwdInputCount(Context context, String loginName) {
        return MXSharePreferenceEngine.getPwdInputCount(context, loginName);
    }

    public String getRawKeyByTime() {
        // Every call goes straight to CryptoUtil. Nothing is cached here.
        return CryptoUtil.currentRawKey();
    }

    /**
     * 获取保险柜激活码
     *
     * @param network_id
     */
    public void getSafetyDepositBoxRandomCode(final Context context, int network_id) {
        if (mInternalService != null) {
            // The code is requested through the internal service. startSafetyDepositBoxActivity
            // calls this after a successful authentication.
            mInternalService.getSafetyDepositRandomCode(context, network_id);
        }
    }

    public boolean getScreenOrientation(Context context, int position) {
        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
        // Reads the per-position flag that setScreenOrientation stores for the same position
        // index.
        return engine.getScreenOrientation(position);
    }

    public ArrayList<ScreenShotBean> getScreenShotFile(Context context) {
        // Returns every screenshot record CacheEngine holds. deleteScreenShotFile removes entries
        // by file id.
        return CacheEngine.getInstance(context).getAllScreenShots();
    }

    /**
     * 返回受信任证书的 KeyStore，失败返回 null
     */
    public KeyStore getTrustKeyStore(Context context) {
        KeyStore keyStore = null;
        try {
            // A load failure of any kind is logged and gives null, so callers must handle a null
            // KeyStore.
            keyStore = CertificateLoader.loadKeyStore(context);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return keyStore;
    }

    /**
     * 返回基于受信任证书的 TrustManager，失败返回 null
     */
    public TrustManager getTrustManager(Context context) {
        TrustManager mTrustManager = null;
        try {
            // Loads the KeyStore afresh on each call, the same way getTrustKeyStore does, and
            // wraps it. A failure while loading or constructing gives null.
            KeyStore keyStore = CertificateLoader.loadKeyStore(context);
            mTrustManager = new CertificateTrustManager(keyStore);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return mTrustManager;
    }

    public String getTunnelWhiteList(int network_id) {
        // Always returns JSON array text. It is "[]" when the network has no list or the list is
        // empty; otherwise it holds one object with "port" and "host" per entry, so two entries
        // give a two-element array.
        JSONArray jsonArray = new JSONArray();
        TunnelWhiteList tunnelWhiteList = MXCacheManager.getInstance().getTunnelWhiteList(network_id);
        if (tunnelWhiteList == null) {
            return jsonArray.toString();
        }
        List<TunnelWhite> list = tunnelWhiteList.getList();

        if (list == null || list.isEmpty()) {
            return jsonArray.toString();
        }
        for (TunnelWhite tunnelWhite : list) {
            // A failure on one entry is logged and skipped, so the remaining entries still go into
            // the array.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("port", tunnelWhite.getPort());
                jsonObject.put("host", tunnelWhite.getHost());
                jsonArray.add(jsonObject);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

        return jsonArray.toString();
    }

    /**
     * 取得内置sharePreference中的值
     *
     * @param key 键
     * @return 值
     */

    public String getValue(Context context, String key) {

        // Reads from the same store that saveKeyValue writes to, using the same key string.
        return MXPreferenceEngine.getInstance(context).readPreferenceValue(key);

    }

    /**
     * 对外发送一个自定义http请求
     *
     * @param url       发送地址
     * @param method    请求方法
     * @param params    参数
     * @param bodyType  body 类型
     * @param bodyStr   Body体内容串
     * @param headers   请求头
     * @param whiteList 白名单
     * @param blackList 黑名单
     * @param isDirect  是否直接发送
     * @param callBack  回调
     */

    public void invokeAjaxRequest(String url, String method, List<NameValuePair> params, String bodyType, String bodyStr, TreeMap<String, String> headers, List<String> whiteList, List<String> blackList, boolean isDirect, MXRequestCallBack callBack) {

        // The argument order here is url then method, matching the internal call. The
        // invokeRequest overloads further down take method first.
        if (mInternalService != null) {
            mInternalService.invokeRequest(url, method, params, bodyType, bodyStr, headers, whiteList, blackList, isDirect, callBack);
        }
    }

    public void invokeRequest(MXHttpRequestInfo request, MXRequestCallBack callBack) {

        if (mInternalService != null) {
            // The request object and callback go to the internal service unchanged.
            mInternalService.invokeRequest(request, callBack);
        }
    }

    public boolean isAllowedSceenshot() {
        return WBSysUtils.isAllowedSceenshot();
    }

    public boolean isChinaLanguage(Context context) {
        // A missing locale or language defaults to true. Otherwise only a language code starting
        // with "zh" counts, so "zh" for any region gives true and "en" gives false.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {

            return true;
        }
        String language = locale.getLanguage();
        if (language == null) {

            return true;
        }
        if (language.startsWith("zh"))
            return true;

        return false;
    }

    //判断App功能是否启用
    public boolean isFeatureEnable(Context context, String feature) {
        // Each call asks MXFeatureEngine for the named feature; nothing is cached here.
        return MXFeatureEngine.getInstance(context).checkFeatureEnable(feature);
    }

    public boolean isHWMXPushServiceRegisted(Context context) {
        // These push flags are stored as strings. parseBoolean gives true only for "true", in any
        // letter case, and a missing key falls back to "false".
        return Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false"));
    }

    public boolean isHonorServiceRegistered(Context mContext) {
        return Boolean.parseBoolean(new MXSharePreferenceUtils(mContext).getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HONOR_PUSH_REGISTED, "false"));
    }

    public boolean isOPPOMXPushServiceRegisted(Context context) {
        return Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false"));
    }

    public boolean isVIVOMXPushServiceRegisted(Context mContext) {
        return Boolean.parseBoolean(new MXSharePreferenceUtils(mContext).getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false"));
    }

    public boolean isXMMXPushServiceRegisted(Context context) {
        return Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED, "false"));
    }

    /**
     * 启动应用
     *
     * @param appInfo  AppInfo Object
     * @param callBack 启动完成后返回的结果对象
     */
    @Deprecated
    public void launchAppInfo(MXAppInfo appInfo, AppLaunchCallback callBack) {
        // Part of a chain: this overload passes a null package name, the three-argument form adds
        // needPwdEntry false, and only the four-argument form reaches the internal service.
        launchAppInfo(appInfo, null, callBack);
    }

    public void launchShareActivityIfPossible(Context context) {
        // Restarts the activity parked by cacheShareAction. A new Intent is built for that
        // activity's class, not for the stored instance, with this app's package name as the
        // browser application id extra. Nothing happens unless the cached action is the mail
        // share.
        if ("share_action_mail".equals(ChatSettings.getInstance().getTenant())) {
            MXLog.log("mxmail", "[ClientTabActivity][onAttachedToWindow] start MessageCompose");
            Activity activity = ActivityManager.getActivityManager()
                                               .getCurrentActivityFromAssignFlagStack("DEFAULT_STACK_FLAG_MAIL_SHARE");
            Intent composeIntent = new Intent(context, activity.getClass());
            composeIntent.putExtra("com.android.browser.application_id", context.getPackageName());
            context.startActivity(composeIntent);
        }
    }

    /**
     * 取得个人积分信息
     *
     * @param callBack
     */
    public void loadPersonIntegral(WBViewCallBack callBack) {

        // A new ContactService is created on each call, and the result arrives through the given
        // view callback.
        new ContactService().loadPersonIntegral(callBack);
    }

    public void openBrowser(Context context, String link) {

        // Hands the link to whichever app handles ACTION_VIEW for its URI. The "direct" extra is
        // attached for the receiving app.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        intent.putExtra("direct", true);
        context.startActivity(intent);
    }

    public void openConversation(int conversationId) {

        // Delegates with no callback context.
        openConversation(conversationId, null);
    }

    /**
     * 打开指定的聊天对象
     *
     * @param conversationId 需要打开的聊天对象ID,需要大于0
     * @param callbackContext 回调
     */
    public void openConversation(int conversationId, CallbackContext callbackContext) {

        // Ids of zero or below are ignored, and no callback is made.
        if (conversationId <= 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.openConversation(conversationId, null, callbackContext);
        }
    }

    public void openConversationAndSendMessage(int conversationId,
                                               ConversationMessage message, CallbackContext callbackContext) {

        // Same guard as openConversation. The message goes to the same internal openConversation
        // call together with the id.
        if (conversationId <= 0) {
            return;
        }

        if (mInternalService != null) {
            mInternalService.openConversation(conversationId, message, callbackContext);
        }

    }

    public void openConversationSettingPublicTypeActivity(Activity context,
                                                          ContactsResult result, ContactsParams param) {
        // 1222 is the request code that the caller's activity result handling has to match.
        ConversationSettingPublicTypeActivity
                .startForResult(context, 1222, result, param);
    }

    public void openMXChatHistoryRecoverActivity(final Context context, String loginName, int enterpriseId) {
        MXChatHistoryRecoverActivity.startWithRecoverParam(context, loginName, enterpriseId);
    }

    /**
     * 获得用户信息
     *
     * @param pid      用户ID
     * @param callback 回调
     */
    public void personInfo(String pid, UserCallback callback) {
        // A null or empty pid returns without calling the callback.
        if (pid == null || "".equals(pid)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.personInfo(pid, callback);
        }
    }

    /**
     * 获取所有网络的聊天总未读数
     */
    public int queryAllNetworkChatUnread() {
        if (mInternalService != null) {
            // Sums unread counts across all networks. It returns 0 when the internal service is
            // missing.
            return mInternalService.getAllNetworkConversationTotalUnreadMessageCount();
        }
        return 0;
    }

    /**
     * 获取指定网络的聊天消息的总未读数
     */
    public int queryNetworkChatUnread(int networkId) {
        if (mInternalService != null) {
            // The boolean chooses the scope: true counts only the given network, and false counts
            // every other network, as queryNonCurrentNetworkChatUnread does.
            return mInternalService.getConversationTotalUnreadMessageCount(true, networkId);
        }
        return 0;
    }

    public int queryNetworkCustomConversationUnread(int networkId, String convType) {
        if (mInternalService != null) {
            // The conversation type string goes to the service unchanged. A missing service gives
            // 0.
            return mInternalService.getCustomConversationTotalUnreadMessageCount(networkId, convType);
        }
        return 0;
    }

    /**
     * 获取指定网络的秘密聊天消息的总未读数
     */
    public int queryNetworkSecretChatUnread(int networkId) {
        if (mInternalService != null) {
            // Counts only secret conversations of the given network. A missing service gives 0.
            return mInternalService.getSecretConversationTotalUnreadMessageCount(networkId);
        }
        return 0;
    }

    /**
     * 获取指定网络以外其他网络的聊天消息的总未读数
     */
    public int queryNonCurrentNetworkChatUnread(int networkId) {

        if (mInternalService != null) {
            // Same call as queryNetworkChatUnread, but with false, so the given network is
            // excluded.
            return mInternalService.getConversationTotalUnreadMessageCount(false, networkId);
        }
        return 0;
    }

    public void registerMailExchange(Context act, String account,
                                     String password, String server_url) {
        if (mInternalService != null) {
            // The credentials and server URL pass straight through without any check here.
            mInternalService.registerMailExchange(act, account, password, server_url);
        }
    }

    /**
     * 删除聊天消息
     *
     * @param messageId 消息Id
     * @return 返回 true:成功，false:失败,内部异常，无法删除
     */
    public boolean removeConversationMessage(int messageId) {
        // Ids of zero or below give false at once. Otherwise the result is true only when the
        // internal removal returns without throwing, so any exception is reported as false and its
        // detail is dropped.
        if (messageId <= 0) {
            return false;
        }
        if (mInternalService != null) {
            try {
                mInternalService.removeConversationMessage(messageId);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 请求图形验证码
     *
     * @param callBack 结果回调接口
     */
    public void requestGraphicVerifyCode(MXRequestCallBack callBack) {
        if (mInternalService != null) {
            // Forwards to the internal service. Without it, the callback is never called.
            mInternalService.requestGraphicVerifyCode(callBack);
        }
    }

    /**
     * 请求恢复授权
     */
    public void requestRecoverAuth(final Context context, final WBViewCallBack callBack) {

        // The wrapper lets WBViewCallBack's own handling run first through super, then forwards
        // the same error or result to the caller's callback if one was given.
        new ConversationService().requestRecoverAuth(new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                if (callBack != null) {
                    callBack.failure(error);
                }
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                if (callBack != null) {
                    callBack.success(obj);
                }
            }
        });

    }

    /**
     * 发送短信验证码
     *
     * @param callBack 结果回调接口
     */
    public void requestSMSVerifyCode(Context context, String mobile, String countryId, String type, MXRequestCallBack callBack) {
        if (mInternalService != null) {
            // This overload passes mobile, country id and type on with a Context. The other
            // overload takes only a person id and rejects an empty one.
            mInternalService.requestSMSVerifyCode(context, mobile, countryId, type, callBack);
        }
    }

    /**
     * 发送短信验证码
     *
     * @param pid      目标手机号ID
     * @param callback 回调
     */
    public void requestSMSVerifyCode(String pid, MXApiCallback callback) {
        // A null or empty pid returns without calling the callback.
        if (pid == null || "".equals(pid)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.requestSMSVerifyCode(pid, callback);
        }
    }

    public void resetPassword(Context context, String url) {
        // An empty url does nothing. WebView use is enabled before the screen opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WBSysUtils.setWebViewEnabled(context, true);
        Intent intent = new Intent(context, MXWebActivity.class);
        // Urls that start with "http" are used as given. Any other value is treated as a path and
        // prefixed with the server host, so "/pwd/reset" becomes the host followed by
        // "/pwd/reset". The same final url goes into both the launch extra and the plugin config.
        if (url.startsWith("http")) {
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        } else {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        }
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", context.getResources().getString(R.string.mx_web_page_title_reset_password));
        // This screen hides the option menu and toolbar but keeps the web view title. In
        // startMXWebView the caller decides these settings instead.
        AppPluginConfig config = new AppPluginConfig();
        config.setHideOptionMenu(true);
        config.setHideToolbar(true);
        config.setHideWebViewTitle(false);
        config.setLaunchUrl(url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
        context.startActivity(intent);
    }

    public void saveCachePerson(Context context, int userId, String name, String pinyin, String avatar_url, String loginName) {
        CachePerson person = new CachePerson();
        person.setPersonID(userId);
        person.setName(name);
        person.setPinyin(pinyin);
        // Short pinyin is stored as empty because no value for it is passed in.
        person.setShort_pinyin("");
        person.setAvatar_url(avatar_url);
        person.setLogin_name(loginName);
        // The person is built with the given id, name, pinyin, avatar and login name and handed to
        // CacheEngine in one call.
        CacheEngine.getInstance(context).savePerson(person);
    }

    /**
     * 设置KeyValue
     */
    public void saveKeyValue(Context context, String key, String value) {
        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
        // Writes to the store that getValue reads.
        engine.savePreferenceValue(key, value);
    }

    /**
     * 选择地址本
     */
    public void selectAddressContacts(Context context, String title, AddressContactsCallback callback) {

        // The callback is parked in MXCallbackHost, and only its key travels in the Intent. A null
        // key stops the call before any screen starts, and the callback is never invoked.
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {

            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        // The select methods use type codes 103, 109, 100 and 108, and all of them pass the same
        // callbackKey extra.
        intent.putExtra("app2appType", 103);
        intent.putExtra("mxinterface_select_address_title", title);
        intent.putExtra("callbackKey", callbackKey);
        context.startActivity(intent);
    }

    /**
     * 选择聊天
     *
     * @param context  Context
     * @param userId   传进来的字段
     * @param callback 回调
     */
    public void selectConversation(Context context, String userId, MXConversationCallback callback) {
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {

            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 109);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("select_pass_extra", userId);
        // NEW_TASK allows this Intent to be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 选择用户
     *
     * @param context    Context
     * @param title      标题
     * @param selectable 是否可选
     * @param isGlobal   是否是所有用户
     * @param callback   回调
     */
    public void selectUser(Context context, String title, boolean selectable, boolean isGlobal, UserCallback callback) {
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        // This overload sets no allow-empty extra, no preselected ids and no NEW_TASK flag. The
        // seven-argument selectUser adds all three.
        intent.putExtra("app2appType", 100);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("mxinterface_selectuser", selectable);
        intent.putExtra("mxinterface_selectuser_all", isGlobal);
        intent.putExtra("mxinterface_selectuser_title", title);
        context.startActivity(intent);
    }

    /**
     * 从会话里选择用户
     *
     * @param context      Context
     * @param convId       会话ID
     * @param canRemove    是否可以移除
     * @param selectable   是否可以选择
     * @param canSelfRemove 是否可以选择自己
     * @param toRemoveList 人员ID列表
     * @param allowEmpty   是否可以为空
     * @param callback     回调
     */
    public void selectUserFromConversation(Context context, int convId, boolean canRemove,
                                           boolean selectable, boolean canSelfRemove,
                                           ArrayList<String> toRemoveList,
                                           boolean allowEmpty, UserCallback callback) {
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 108);
        intent.putExtra("mxinterface_selectuser_from_conversation", convId);
        intent.putExtra("mxinterface_selectuser_from_conversation_can_remove", canRemove);
        // canSelfRemove is stored under the can_select_self key. toRemoveList goes under the same
        // person_id key that selectUser uses for preselected ids.
        intent.putExtra("mxinterface_selectuser_from_conversation_can_select_self", canSelfRemove);
        intent.putExtra("mxinterface_selectuser_from_conversation_can_select_empty", allowEmpty);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("mxinterface_selectuser", selectable);
        intent.putExtra("mxinterface_selectuser_person_id", toRemoveList);
        context.startActivity(intent);
    }

    public void setCircleAutoRefresh() {

        if (mInternalService != null) {
            mInternalService.setCircleAutoRefresh();
        }
    }

    public void setPasswordEndTime(Context context, String loginName, long time) {
        MXSharePreferenceEngine.setPasswordEndTime(context, loginName, time);

    }

    public void setPwdInputCount(Context context, String loginName, int inputCount) {
        MXSharePreferenceEngine.setPwdInputCount(context, loginName, inputCount);
    }

    /**
     * 设置横竖屏识别
     */
    public void setScreenOrientation(Context context, int position, boolean be) {
        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
        // Writes the flag that getScreenOrientation reads back for the same position.
        engine.setScreenOrientation(position, be);
    }

    /**
     * 向聊天分享一个自定义名片消息
     *
     * @param context      Context
     * @param senderName   名称
     * @param senderId     人员ID
     * @param senderAvatar 头像
     */
    public void shareContactCardToChat(Context context, String senderName, int senderId, String senderAvatar) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        // Type 104 is shared by the contact card, custom message and location shares. They differ
        // only in the JSON body and in the plugin message type string, which is contact_card here.
        intent.putExtra("app2appType", 104);
        JSONObject json = new JSONObject();
        json.put("name", senderName);
        json.put("personID", senderId);
        json.put("avatar", senderAvatar);
        // The card type is always the company variant.
        json.put("businessCardType", "businessCardTypeCompany");
        MXChatPluginMessge chat = new MXChatPluginMessge(json.toString(), "contact_card");
        intent.putExtra("CUSTOM_MESSAGE", chat);
        context.startActivity(intent);
    }

    /**
     * 一次分享多个附件到企业圈
     *
     * @param context
     * @param networkId
     * @param content
     * @param obj
     */
    public void shareContentToCircle(Context context, int networkId, String content, List<Uri> obj, ShareLink shareLink) {
        Intent intent;
        // A ShareLink selects the graph share screen and travels as an extra. Without one, the
        // plain text screen is used.
        if (shareLink != null) {
            intent = new Intent(context, NewMessageShareGraphActivity.class);
            intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        } else {
            intent = new Intent(context, NewMessageTextActivity.class);
        }
        // setFlags replaces any flags already on the Intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // A positive network id preselects that group and sets is_need_send_contact to false. A
        // network id of zero or below leaves both extras out.
        if (networkId > 0) {
            intent.putExtra("is_need_send_contact", false);
            intent.putExtra("selected_group_id", networkId);
        }
        intent.putExtra("mx_share_to_circle_text", content);
        // The Uri list goes into the ChatSettings payload slot, not into the Intent; only the data
        // type 14 travels in the extras. Any later share call that sets the payload writes to the
        // same slot.
        ChatSettings.getInstance().setPayload(obj);
        intent.putExtra("app2app_data_type", 14);
        context.startActivity(intent);
    }

    /**
     * 向聊天分享一个自定义消息
     *
     * @param context       Context
     * @param customMessage 消息内容
     */
    public void shareCustomMessageToChat(Context context, CustomMessage customMessage) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 104);
        JSONObject json = new JSONObject();
        // Each CustomMessage field is copied into the JSON body under its own key. stay is written
        // both into the JSON and as a separate Intent extra.
        json.put("title", customMessage.getTitle());
        json.put("url", customMessage.getUrl());
        json.put("tags", customMessage.getTags());
        json.put("subtitle", customMessage.getSubtitle());
        json.put("description", customMessage.getDescription());
        json.put("img", customMessage.getImg());
        json.put("origin", customMessage.getOrigin());
        json.put("conversationId", customMessage.getConversationId());
        json.put("stay", customMessage.isStay());
        MXChatPluginMessge chat = new MXChatPluginMessge(json.toString(), "share_custom_message");
        intent.putExtra("CUSTOM_MESSAGE", chat);
        intent.putExtra("stay", customMessage.isStay());
        context.startActivity(intent);
    }

    public void shareFileToChat(Context context, String obj) {
        // Empty text is rejected. Here the file is a string, while shareFilesToChat takes a Uri
        // list.
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 7);
        // The two single-file shares use NEW_TASK, while the list, image and text shares use
        // TASK_ON_HOME.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareFileToCircle(Context context, String obj) {

        // Unlike shareFileToChat, this variant does not check for a null or empty string.
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 7);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    /**
     * Data type codes follow the payload shape: 0 with text, 1 with one image Uri, 2 with an image
     * Uri list, 7 with a file string and 8 with a file Uri list. The chat and circle variants use
     * the same codes.
     */
    public void shareFilesToChat(Context context, List<Uri> obj) {
        // A null or empty list returns before the payload slot is touched.
        if (obj == null || obj.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareFilesToCircle(Context context, List<Uri> obj) {
        if (obj == null || obj.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareImageToChat(Context context, Uri obj) {
        // A null Uri is dropped before anything is stored.
        if (obj == null) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareImageToCircle(Context context, Uri obj) {
        if (obj == null) {
            return;
        }
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareImagesToChat(Context context, List<Uri> obj) {
        // A null or empty list is dropped, as in shareFilesToChat.
        if (obj == null || obj.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareImagesToCircle(Context context, List<Uri> obj) {
        // Same checks and codes as shareImagesToChat, but opens the circle text screen.
        if (obj == null || obj.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    /**
     * 向聊天分享一个位置信息
     *
     * @param context  Context
     * @param location LocationData
     */
    public void shareLocationToChat(Context context, LocationData location) {
        // A null location is dropped. The image is sent as the base64 text held in the location,
        // next to the name, address and coordinates.
        if (null == location) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 104);
        JSONObject json = new JSONObject();
        json.put("MXLocationImage", location.base64Img);
        json.put("MXLocationName", location.name);
        json.put("MXLocationAddress", location.address);
        json.put("MXLatitude", location.latitude);
        json.put("MXLongitude", location.longitude);
        MXChatPluginMessge chat = new MXChatPluginMessge(json.toString(), "mx_location");
        intent.putExtra("CUSTOM_MESSAGE", chat);
        context.startActivity(intent);
    }

    public void shareTextToChat(Context context, String obj) {
        // Only null is rejected, so an empty string is still shared. shareTextToCircle makes the
        // same check.
        if (obj == null) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        ChatSettings.getInstance().setPayload(obj);
        context.startActivity(intent);
    }

    public void shareTextToCircle(Context context, String obj) {
        if (obj == null) {
            return;
        }
        // Text shared to the circle is wrapped in a ShareLink: the whole text becomes the title,
        // the source extracted by TextViewUtils becomes the url, and the thumbnail path carries
        // the app version as vc, so each app version gives a different path.
        ShareLink shareLink = new ShareLink();
        shareLink.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
        shareLink.setUrl(TextViewUtils.extractSource(obj));
        shareLink.setTitle(obj);
        Intent intent = new Intent(context, NewMessageShareGraphActivity.class);
        intent.putExtra("app2app_data_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        // The payload is set before the user check. With no current user, the method returns
        // without starting the screen, but the payload remains set.
        ChatSettings.getInstance().setPayload(obj);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        int userID = currentUser.getCurrentIdentity().getId();
        // The user's saved circle share draft is cleared before the screen opens.
        MXPreferenceEngine.getInstance(context).clearCircleShareDraft(userID);
        context.startActivity(intent);
    }

    /**
     * 开放分享-分享对象到指定聊天
     *
     * @param networkId 网络 ID
     * @param shareLink 分享的对象
     * @param callback  回调
     */
    public void shareToChatAuto(Context context, ShareLink shareLink, int networkId, final MXJsonCallBack callback) {
        // A negative network id or a missing link fails through the callback with a fixed message,
        // while zero passes the check. The callback must not be null, because it is called
        // directly.
        if (networkId < 0 || shareLink == null) {
            MXError mxError = new MXError();
            mxError.setMessage("参数错误");
            callback.onFail(mxError);
            return;
        }
        // The share itself runs in the chat manager, which receives the caller's callback.
        MXUIEngine.getInstance()
                  .getChatManager()
                  .shareToChatAuto(context, networkId, shareLink, callback);
    }

    /**
     * 分享一个自定义分享对象ShareLink到聊天
     */
    public void shareToChat(Context context, ShareLink shareLink) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        // The two shareToChat overloads differ: this one sets is_need_share_confirm to false, and
        // the other sets an app name and app2app_confirm_after_share instead.
        intent.putExtra("is_need_share_confirm", false);
        intent.putExtra("SHARE_LINK", shareLink);
        context.startActivity(intent);
    }

    /**
     * 分享一个自定义分享对象ShareLink到聊天，并附带第三方应用的名字
     */

    public void shareToChat(Context context, ShareLink shareLink, String app_name, boolean needconfim) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        intent.putExtra("SHARE_LINK", shareLink);
        intent.putExtra("com.welbefen.intent.share.APP_NAME", app_name);
        intent.putExtra("app2app_confirm_after_share", needconfim);
        context.startActivity(intent);
    }

    /**
     * 向企业圈中分享一个自定义分享对象ShareLink
     */
    public void shareToCircle(Context context, ShareLink shareLink, String app_name, boolean needconfim) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("SHARE_LINK", shareLink);
        // This overload always asks for share confirmation. The two-argument shareToCircle sets it
        // to false.
        intent.putExtra("is_need_share_confirm", true);
        intent.putExtra("com.welbefen.intent.share.APP_NAME", app_name);
        intent.putExtra("app2app_confirm_after_share", needconfim);
        context.startActivity(intent);
    }

    /**
     * 开放分享-分享对象到指定网络
     *
     * @param networkId 网络
     * @param shareLink 对象
     * @param app_name  名字
     * @param callback  回调
     */
    public void shareToCircleAuto(final Context context, int networkId, ShareLink shareLink, String app_name, final MXApiCallback callback) {
        if (networkId < 0 || shareLink == null) {
            MXError mxError = new MXError();
            // Same guard as shareToChatAuto, but the error message comes from a string resource.
            mxError.setMessage(context.getResources().getString(R.string.mx_error_msg_parameter_error));
            callback.onFail(mxError);
            return;
        }
        MXUIEngine.getInstance()
                  .getCircleManager()
                  .shareToCircle(context, networkId, shareLink, app_name, callback);
    }

    /**
     * 分享文件到邮箱
     *
     * @param context Context
     * @param uri     Uri
     */
    public void shareToMail(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        // The Uri goes into the ChatSettings payload slot. This app's package name is set as the
        // browser application id extra, as launchShareActivityIfPossible also does.
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra("com.android.browser.application_id", context.getPackageName());
        ChatSettings.getInstance().setPayload(uri);
        context.startActivity(intent);
    }

    public void showConversationByOcuOwnerId(Context context, int ocuId, int ownerId) {

        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        // The conversation is first looked up locally by owner and OCU id. It is fetched from the
        // server only when no local one exists.
        Conversation conv = chatDatabase.queryConversationByGraph(ownerId, ocuId, null, false);

        final Intent intent = new Intent(context, ConversationActivity.class);
        if (conv != null) {
            intent.putExtra("conversation_object", conv);
            // For a local hit, unread handling is applied to the Intent before the screen starts.
            WBSysUtils.handleUnreadMessage(context, conv, intent);
            context.startActivity(intent);
        } else {
            ConversationService convService = new ConversationService();
            // On the server path, the callback is built with a title and in-progress text from
            // resources. A failure only runs the base handling, and no screen opens.
            convService.getSingleConversation(String.valueOf(ownerId), new WBViewCallBack(context, true,
                    context.getResources().getString(R.string.mx_warning_dialog_title),
                    context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object obj) {
                    Conversation conversation = (Conversation) obj;
                    // A null result opens nothing. A fetched conversation gets draft "true" before
                    // it goes onto the shared Intent, and the screen is started with the
                    // callback's own context field.
                    if (conversation != null) {
                        conversation.setDraft("true");
                        intent.putExtra("conversation_object", conversation);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    public void showGroupchatList(Context context) {

        ActivityUtils.startActivity(context, GroupContactActivity.class);

    }

    /**
     * 显示用户公共号列表
     */
    public void showOCUList(Context context) {
        // showOCUList and showOcuPage both start the same screen with no extras.
        Intent intent = new Intent(context, ContactPublicGridActivity.class);
        context.startActivity(intent);
    }

    public void showOcuPage(Context context) {
        Intent intent = new Intent(context, ContactPublicGridActivity.class);
        context.startActivity(intent);
    }

    public void startAuthPasswordEntry(final Context context, String loginName, final MXCommonCallBack authPwdCallBack) {
        PasswordEntryHelper passwordEntryHelper = PasswordEntryHelper.getInstance();
        // When getPwdEntryType returns 0, a non-cancelable dialog offers to open gesture password
        // setup, and the callback is never called on that path. Any other type shows the common
        // auth entry.
        if (passwordEntryHelper.getPwdEntryType(context, loginName) == 0) {
            MXDialog.Builder builder = new MXDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
            builder.setCancelable(false);
            builder.setMessage(R.string.mx_safety_deposit_box_setting_dialog_description);
            builder.setPositiveButton(R.string.mx_setting_safety_deposit_box_open_password, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mIntent = new Intent(context, SystemSettingGesturePasswordActivity.class);
                    context.startActivity(mIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Creating or showing the dialog may throw. The error is logged, and no dialog
            // appears.
            try {
                Dialog dialog = builder.create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }

        } else {
            // Cancel-only mode with the safe deposit box dialog type. Success calls
            // onSuccess(null) and failure calls mxError(null); a null callback is allowed.
            passwordEntryHelper.showCommonAuthPasswordEntry(context, loginName,
                    MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1,
                    FingerIdentifyDialog.DialogType.OPEN_SAFE_DEPOSIT_BOX, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onSuccess() {
                            if (authPwdCallBack != null) {
                                authPwdCallBack.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (authPwdCallBack != null) {
                                authPwdCallBack.mxError(null);
                            }
                        }
                    });
        }
    }

    public void startCommonSearchActivity(Context context) {
        // Does nothing while the React window is showing.
        if (MXKit.getInstance().isReactWindowShow()) {
            return;
        }
        CommonSearchTabShowActivity.launch(context);
    }

    public void startDomain(Activity activity) {
        DomainActivity.startDomainActivity(activity);
    }

    public void startLocationActivity(Context context, boolean isFromJs) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("start_location_from_js", isFromJs);
        context.startActivity(intent);
    }

    /**
     * Each show flag is inverted into the matching hide setting; for example, showToolbar false
     * sets hideToolbar true. The url goes into both the launch extra and the config.
     */
    public void startMXWebView(Context context, String url, String title, boolean showOptionMenu, boolean showToolbar, boolean showWebViewTitle) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", title);
        AppPluginConfig config = new AppPluginConfig();
        config.setHideOptionMenu(!showOptionMenu);
        config.setHideToolbar(!showToolbar);
        config.setHideWebViewTitle(!showWebViewTitle);
        config.setLaunchUrl(url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
        context.startActivity(intent);
    }

    /**
     * 播放系统提示音
     */

    public void startNotifySound(Context context) {
        try {
            // RingtoneManager may return a null ringtone; play() then throws, and the catch prints
            // it like any other failure.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void startOcuChat(String defAccount) {

        if (mInternalService != null) {
            // The default account string is passed on unchanged.
            mInternalService.startOcuChat(defAccount);
        }
    }

    /**
     * 启动单点登录界面
     */
    public void startSSOLogin(Context context, String app, String packageName) {
        Intent intent = new Intent(context, SSOLoginActivity.class);
        // setFlags replaces any existing flags. The app id and package name travel as the appId
        // and package_name extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("appId", app);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    public void startSafetyDepositBoxActivity(final Context context, String loginName) {
        PasswordEntryHelper passwordEntryHelper = PasswordEntryHelper.getInstance();
        // Same dialog branch as startAuthPasswordEntry when getPwdEntryType returns 0.
        if (passwordEntryHelper.getPwdEntryType(context, loginName) == 0) {
            MXDialog.Builder builder = new MXDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
            builder.setCancelable(false);
            builder.setMessage(R.string.mx_safety_deposit_box_setting_dialog_description);
            builder.setPositiveButton(R.string.mx_setting_safety_deposit_box_open_password, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mIntent = new Intent(context, SystemSettingGesturePasswordActivity.class);
                    context.startActivity(mIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            try {
                Dialog dialog = builder.create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }

        } else {
            passwordEntryHelper.showCommonAuthPasswordEntry(context, loginName,
                    MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1,
                    FingerIdentifyDialog.DialogType.OPEN_SAFE_DEPOSIT_BOX, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onSuccess() {
                            // The box's entries are encrypted with the key the server gives the user.
                            getSafetyDepositBoxRandomCode(context, currentUser().getNetworkID());
                            // The box screen is started as soon as the code request call returns.
                            // A failed authentication does nothing at all.
                            Intent mIntent = new Intent(context, SafetyDepositBoxNewActivity.class);
                            context.startActivity(mIntent);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    /**
     * 提示音的震动处理
     *
     * @param context
     */
    public void startShake(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 500 milliseconds.
        vibrator.vibrate(500);
    }

    /**
     * 切换至指定的network
     *
     * @param network_id 网络ID
     * @return
     */
    public boolean switchNetwork(Context context, int network_id) {
        if (mInternalService != null) {
            // false also covers a missing internal service.
            return mInternalService.switchNetwork(context, network_id);
        }
        return false;
    }

    public void updateConversationAvatar(Context context, int user_id, String avatar_url, int size) {
        ChatDatabase mDatabase = ChatDatabase.getInstance(context);
        MXCacheManager cacheManager = MXCacheManager.getInstance();
        UserAccount account = cacheManager.getCurrentUser();
        // Without a current identity, no conversation is updated and no refresh or broadcast takes
        // place.
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int owner_id = account.getCurrentIdentity().getId();
        List<Conversation> cons = mDatabase.listConversations(owner_id);
        for (Conversation entry : cons) {
            String ids = entry.getInterlocutor_user_ids();
            if (ids == null || "".equals(ids)) {
                continue;
            }
            List<String> lstIds = Arrays.asList(ids.split(","));
            // A conversation matches when its comma-separated interlocutor ids contain the user id
            // as an exact string; for user 34, "12,34" matches but "12, 34" does not. For each
            // match, the cached image at the server host plus the old avatar path is dropped for
            // the given size.
            if (lstIds.contains(String.valueOf(user_id))) {
                String old_url = MXKit.getInstance().getKitConfiguration().getServerHost() + entry.getAvatar_url();
                ImageUtil.clearCachedImage(old_url, size);
                // Only one-to-one conversations get the new url saved. Multi-user ones keep their
                // avatar, though their cached image was still cleared.
                if (!entry.isMultiUser()) {
                    entry.setAvatar_url(avatar_url);
                    mDatabase.syncConversation(entry, false);
                }
            }
        }
        // After the loop, the chat settings are marked dirty, the list refreshes and two
        // broadcasts go out only to receivers holding the app signature permission. This happens
        // even when no conversation matched.
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(context);
        Intent intent = new Intent("com.welbefen.action.message.refresh");
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        Intent refresh_intent = new Intent("com.welbefen.refresh.contact");
        context.sendBroadcast(refresh_intent, MXKit.getInstance().getAppSignaturePermission());
    }

    public void uploadScreenShotFileId(ScreenShotBean shotBean, WBViewCallBack callBack) {
        if (mInternalService != null) {
            // Forwards to the internal method uploadedScreenShotFileId. Nothing is sent without
            // the service.
            mInternalService.uploadedScreenShotFileId(shotBean, callBack);
        }
    }

    public void uploadScreenShotRecord(Context context, String personId, ScreenShotBean screenShotBean, WBViewCallBack callback) {
        if (mInternalService != null) {
            // Forwards the person id and record to uploadedScreenShotMessage on the internal
            // service.
            mInternalService.uploadedScreenShotMessage(context, personId, screenShotBean, callback);
        }
    }

    /**
     * The view methods from here on only forward to the internal service and do nothing without
     * it.
     */
    public void viewCurrentUser() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUser();
        }
    }

    public void viewCurrentUserQRCode() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUserQRCode();
        }
    }

    public void viewDownloadedFile() {
        if (mInternalService != null) {
            mInternalService.viewDownloadedFile();
        }
    }

    public void viewFavorite() {

        if (mInternalService != null) {
            mInternalService.viewFavorite();
        }
    }

    public void viewMessages() {
        if (mInternalService != null) {
            mInternalService.viewMessages();
        }
    }

    public void viewNetworkList() {

        if (mInternalService != null) {
            mInternalService.viewNetlist();
        }
    }

    /**
     * A null or empty pid is ignored. The int overload viewPersonInfo(int) has no such check.
     */
    public void viewPersonInfo(String pid, boolean flag) {
        if (pid == null || "".equals(pid)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.viewPersonInfo(pid, flag);
        }
    }

    public void viewTopics() {

        if (mInternalService != null) {
            mInternalService.viewTopics();
        }
    }

    public void viewUploadedFile() {
        if (mInternalService != null) {
            mInternalService.viewUploadedFile();
        }
    }

    /**
     * Optional extras: nonce is added only for a non-empty token, and tmp_token only for non-empty
     * space info.
     */
    public void changePassword(Context context, boolean forgetPwd, String phone, String loginName, int identyType, String tokenForgetPwd, String spaceInfo) {
        Intent intent = new Intent(context, SystemChangePasswordActivity.class);
        intent.putExtra("forgetPwd", forgetPwd);
        intent.putExtra("phone", phone);
        intent.putExtra("loginName", loginName);
        intent.putExtra("identyType", identyType);
        if (!TextUtils.isEmpty(tokenForgetPwd)) {
            intent.putExtra("nonce", tokenForgetPwd);
        }
        if (!TextUtils.isEmpty(spaceInfo)) {
            intent.putExtra("tmp_token", spaceInfo);
        }
        context.startActivity(intent);
    }

    /**
     * 使用指定密钥加密
     *
     * @param textToEncrypt 明文
     * @param fixed_key     密钥
     * @param secret        盐字符串
     * @return 密文
     */
    public String encryptString(String textToEncrypt, String fixed_key, String secret) {
        // Calls encryptWithIv with the caller's key and secret. The two-argument encryptString
        // uses CryptoUtil.encrypt instead.
        return CryptoUtil.encryptWithIv(textToEncrypt, fixed_key, secret);
    }

    /**
     * 启动应用
     *
     * @param appInfo  AppInfo Object
     * @param packName App包名或APP 相关信息
     * @param callBack 启动完成后返回的结果对象
     */
    @Deprecated
    public void launchAppInfo(MXAppInfo appInfo, String packName, boolean needPwdEntry, AppLaunchCallback callBack) {

        // The end of the launchAppInfo chain and the only overload that reaches the internal
        // service.
        if (mInternalService != null) {
            mInternalService.launchAppInfo(appInfo, packName, needPwdEntry, callBack);
        }

    }

    /**
     * 向指定的请求地址发送异步请求，请求的类型通过 method 指定
     *
     * @param url      请求的地址
     * @param method   请求的方式
     * @param params   请求的 NameValuePair
     * @param headers  请求的时候设置的 headers
     * @param callBack 请求的回调函数
     */

    public void invokeRequest(String method, String url, List<NameValuePair> params, TreeMap<String, String> headers, List<String> whiteList, MXRequestCallBack callBack) {
        // Passes null for bodyType, bodyStr and blackList. In these overloads, method comes before
        // url.
        invokeRequest(method, url, params, null, null, headers, whiteList,null,callBack);
    }

    /**
     * 向指定的请求地址发送异步请求，请求的类型通过 method 指定
     *
     * @param url      请求的地址
     * @param method   请求的方式
     * @param params   请求的 NameValuePair
     * @param headers  请求的时候设置的 headers
     * @param callBack 请求的回调函数
     */
    public void invokeRequest(String method, String url, List<NameValuePair> params, String bodyType, String bodyStr, TreeMap<String, String> headers, List<String> whiteList,List<String> blackList, MXRequestCallBack callBack) {
        if (mInternalService != null) {
            // isDirect is always false on this path. invokeAjaxRequest is the way to pass true.
            mInternalService.invokeRequest(url, method, params, bodyType, bodyStr, headers, whiteList,blackList,false, callBack);
        }
    }

    /**
     * 启动聊天界面
     *
     * @param ids      用户ID数组
     * @param extraIds 额外用户ID数组
     * @param callback 回调
     */
    public void chat(String[] ids, String[] extraIds, ConversationMessage msg, MXApiCallback callback) {
        // Returns early only when both arrays are null or empty; one non-empty array is enough to
        // continue.
        if ((ids == null || ids.length == 0) && (extraIds == null || extraIds.length == 0)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.chat(ids, extraIds, msg, callback);
        }
    }

    /**
     * 启动应用
     *
     * @param appInfo  AppInfo Object
     * @param packName App包名或APP 相关信息
     * @param callBack 启动完成后返回的结果对象
     */
    @Deprecated
    public void launchAppInfo(MXAppInfo appInfo, String packName, AppLaunchCallback callBack) {
        // needPwdEntry is always false on this path.
        launchAppInfo(appInfo, packName, false, callBack);
    }

    /**
     * 获得用户信息
     *
     * @param pid      用户ID
     * @param callback 回调
     */
    public void personInfo(String pid, MXJsonCallBack callback) {
        // Same empty check as the UserCallback overload.
        if (pid == null || "".equals(pid)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.personInfo(pid, callback);
        }
    }

    /**
     * 查看用户信息
     *
     * @param pid 用户id。
     */
    public void viewPersonInfo(final int pid) {
        if (mInternalService != null) {
            // No check is made on the id here.
            mInternalService.viewPersonInfo(pid);
        }
    }

    /**
     * 启动聊天界面
     *
     * @param ids 用户ID数组
     */
    public void chat(String[] ids) {
        // Unlike the other chat overloads, this one takes no callback.
        if (ids == null || ids.length == 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.chat(ids);
        }
    }

    /**
     * 向企业圈中分享一个自定义分享对象ShareLink，不弹出分享确认界面
     */
    public void shareToCircle(Context context, ShareLink shareLink) {
        // Confirmation is off, and no app name is set.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("is_need_share_confirm", false);
        intent.putExtra("SHARE_LINK", shareLink);
        context.startActivity(intent);
    }

    public void selectUser(Context context, String title, boolean selectable, boolean global, boolean allowEmpty, List<String> selectedIDs, UserCallback callback) {
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 100);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("mxinterface_selectuser", selectable);
        // The List is cast to Serializable for putExtra. The caller must pass a serializable list
        // such as ArrayList; otherwise the cast throws ClassCastException.
        intent.putExtra("mxinterface_selectuser_person_id", (Serializable) selectedIDs);
        intent.putExtra("mxinterface_selectuser_all", global);
        intent.putExtra("mxinterface_selectuser_title", title);
        // Adds the allow-empty extra and the NEW_TASK flag, which the five-argument selectUser
        // leaves out.
        intent.putExtra("mxinterface_selectuser_allow_empty", allowEmpty);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
