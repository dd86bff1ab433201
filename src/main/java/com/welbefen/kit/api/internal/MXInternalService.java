package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.common.NetListActivity;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailService;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.CacheEngine;
import unnamed.ApiCallback;
import unnamed.AttachmentLoadListener;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationService;
import unnamed.FileDbService;
import unnamed.MXHttpClient;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;
import unnamed.UserService;

/**
 * The work behind MXAPI: it reads the logged-in user and the local chat store, opens the kit's
 * screens and sends requests to the server. Calls with no work behind them in this kit report a
 * failure to their callback (or log) instead.
 */
public class MXInternalService {

    private static final String TAG = "MXInternalService";

    private static volatile MXInternalService instance;

    private Context context;

    private MXInternalService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MXInternalService getInstance(Context context) {
        if (instance == null) {
            synchronized (MXInternalService.class) {
                if (instance == null) {
                    instance = new MXInternalService(context);
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- current user ----

    /** The logged-in user in the current network, or null when nobody is logged in. */
    public MXCurrentUser getCurrentUser() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        UserIdentity identity = account.getCurrentIdentity();
        MXCurrentUser user = new MXCurrentUser();
        user.setAccountId(account.getAccount_id());
        user.setLoginName(account.getLogin_name());
        user.setEmail(account.getEmail());
        user.setId(identity.getId());
        user.setName(identity.getName());
        user.setNickname(identity.getNick_name());
        user.setTitle(identity.getTitle());
        user.setMobile(identity.getMobile());
        user.setAvatarUrl(identity.getAvatar_url());
        user.setOrnament_url(identity.getOrnament_url());
        user.setDept_id(identity.getDept_id());
        user.setDept_name(identity.getDept_name());
        user.setDept_code(identity.getDept_code());
        user.setDept_ref_id(identity.getDept_ref_id());
        user.setNetworkID(identity.getNetwork_id());
        user.setNetworkName(identity.getNetwork_name());
        user.setNetwork_unique_name(identity.getNetwork_unique_name());
        List<MXNetwork> networks = new ArrayList<>();
        if (account.getJoined_networks() != null) {
            for (WBNetworkPO po : account.getJoined_networks()) {
                MXNetwork network = new MXNetwork();
                network.setId(po.getId());
                network.setName(po.getName());
                network.setUniqueName(po.getNetwork_unique_name());
                networks.add(network);
            }
        }
        user.setNetworks(networks);
        List<MXDomain> domains = new ArrayList<>();
        for (Domain d : identity.getDomainMap().values()) {
            MXDomain domain = new MXDomain();
            domain.setId(d.getId());
            domain.setName(d.getName());
            domain.setDomain_type(d.getDomain_type());
            domain.setParent_id(d.getParent_id());
            domain.setNetwork_id(d.getNetwork_id());
            domain.setCan_exit(d.isCan_exit());
            domains.add(domain);
        }
        user.setDomains(domains);
        return user;
    }

    /** The user id the current account has in the given network, or 0 when it has none. */
    public int getNetworkUserID(int networkId) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getNetworkIdentifyMap() == null) {
            return 0;
        }
        String userId = account.getNetworkIdentifyMap().get(String.valueOf(networkId));
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        try {
            return Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int currentUserId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return 0;
        }
        return account.getCurrentIdentity().getId();
    }

    /** Makes the account's identity in that network the current one, then switches the screens to it. */
    public boolean switchNetwork(Context context, int networkId) {
        if (getNetworkUserID(networkId) == 0) {
            return false;
        }
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        account.setCurrentIdentity(account.getIdentityMap().get(String.valueOf(networkId)));
        MXCacheManager.getInstance().cacheUser(account);
        MXUIEngine.getInstance().switchNetwork(context, networkId);
        return true;
    }

    /** Whether the work circle of that network has unseen posts. */
    public boolean checkCircleUnreadMark(int networkId) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getIdentityMap() == null) {
            return false;
        }
        for (UserIdentity identity : account.getIdentityMap().values()) {
            if (identity != null && identity.getNetwork_id() == networkId) {
                return identity.getFollowing_feed_unseen_count() > 0;
            }
        }
        return false;
    }

    // ---- unread counts ----

    /**
     * inNetwork true: the unread messages of that network; false: those of every other network.
     */
    public int getConversationTotalUnreadMessageCount(boolean inNetwork, int networkId) {
        if (inNetwork) {
            int userId = getNetworkUserID(networkId);
            return userId == 0 ? 0 : ChatDatabase.getInstance(context).getUnreadCount(userId);
        }
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getNetworkIdentifyMap() == null) {
            return 0;
        }
        List<String> others = new ArrayList<>();
        for (Map.Entry<String, String> entry : account.getNetworkIdentifyMap().entrySet()) {
            if (!String.valueOf(networkId).equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                others.add(entry.getValue());
            }
        }
        return sumUnread(others);
    }

    public int getAllNetworkConversationTotalUnreadMessageCount() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getNetworkIdentifyMap() == null) {
            return 0;
        }
        List<String> all = new ArrayList<>();
        for (String userId : account.getNetworkIdentifyMap().values()) {
            if (!TextUtils.isEmpty(userId)) {
                all.add(userId);
            }
        }
        return sumUnread(all);
    }

    private int sumUnread(List<String> userIds) {
        int count = 0;
        for (String userId : userIds) {
            try {
                count += ChatDatabase.getInstance(context).getUnreadCount(Integer.parseInt(userId));
            } catch (NumberFormatException ignored) {
            }
        }
        return count;
    }

    public int getSecretConversationTotalUnreadMessageCount(int networkId) {
        int userId = getNetworkUserID(networkId);
        return userId == 0 ? 0 : ChatDatabase.getInstance(context).getSecretUnreadCount(userId);
    }

    /** The unread count of the custom conversations of one type (e.g. mail) in a network. */
    public int getCustomConversationTotalUnreadMessageCount(int networkId, String convType) {
        int userId = getNetworkUserID(networkId);
        if (userId == 0) {
            return 0;
        }
        int count = 0;
        for (Conversation conversation : ChatDatabase.getInstance(context).queryUnreadConversations2(userId)) {
            if (convType == null || convType.equals(conversation.getCustom_key())) {
                count += conversation.getUnread_messages_count();
            }
        }
        return count;
    }

    public void removeConversationMessage(int messageId) {
        ChatDatabase.getInstance(context).deleteMessage(messageId, currentUserId());
    }

    // ---- screens ----

    private void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The application context for helpers that start activities: it starts them as startActivity does. */
    private Context taskContext() {
        return new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                MXInternalService.this.startActivity(intent);
            }
        };
    }

    public void viewCurrentUser() {
        int userId = currentUserId();
        if (userId != 0) {
            WBSysUtils.viewCurrentDetail(taskContext(), userId);
        }
    }

    public void viewCurrentUserQRCode() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        Intent intent = new Intent(context, ContactDetailMeQRActivity.class);
        intent.putExtra("user_avatar", account.getCurrentIdentity().getAvatar_url());
        intent.putExtra("user_name", account.getCurrentIdentity().getName());
        startActivity(intent);
    }

    public void viewPersonInfo(int personId) {
        WBSysUtils.viewPersonInfo(taskContext(), personId);
    }

    public void viewPersonInfo(String personId, boolean clearTop) {
        try {
            WBSysUtils.viewPersonInfo(taskContext(), Integer.parseInt(personId), clearTop);
        } catch (NumberFormatException e) {
            MXLog.log(TAG, "[viewPersonInfo] bad person id {}", personId);
        }
    }

    public void viewDownloadedFile() {
        startActivity(new Intent(context, DownloadedFileActivity.class));
    }

    /** The files the user uploaded to the work circle: the same screen with request type 1. */
    public void viewUploadedFile() {
        Intent intent = new Intent(context, DownloadedFileActivity.class);
        intent.putExtra(DownloadedFileActivity.EXTRA_REQUEST_TYPE, 1);
        startActivity(intent);
    }

    public void viewFavorite() {
        startActivity(new Intent(context, MXCollectionActivity.class));
    }

    public void viewMessages() {
        startActivity(new Intent(context, MXChatActivity.class));
    }

    public void viewNetlist() {
        startActivity(new Intent(context, NetListActivity.class));
    }

    public void viewTopics() {
        startActivity(new Intent(context, CircleTopicsListActivity.class));
    }

    // ---- chat ----

    /** Opens the chat; a message given with it (a web page's card or text) goes to the chat screen, which sends it (key_send_message). */
    public void openConversation(int conversationId, ConversationMessage message, CallbackContext callbackContext) {
        Conversation conversation = message == null ? null
                : ChatDatabase.getInstance(context).getConversation(conversationId, currentUserId());
        if (conversation == null) {
            MXUIEngine.getInstance().getChatManager().autoEnterChat(context, conversationId);
        } else {
            message.setConversation_id(conversationId);
            message.setCurrent_user_id(currentUserId());
            message.setSender_id(currentUserId());
            Intent intent = new Intent(context, ConversationActivity.class);
            intent.putExtra("conversation_object", conversation);
            intent.putExtra(ConversationActivity.SEND_MESSAGE_KEY, message);
            startActivity(intent);
        }
        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    public void chat(String[] ids) {
        chat(ids, null, null, null);
    }

    /**
     * Opens the chat with the given people: an existing one-to-one chat is reused; otherwise a
     * draft conversation is opened, which the server creates with the first message.
     */
    public void chat(String[] ids, String[] extraIds, ConversationMessage message, MXApiCallback callback) {
        List<String> all = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) all.add(id);
            }
        }
        if (extraIds != null) {
            for (String id : extraIds) {
                if (!TextUtils.isEmpty(id)) all.add(id);
            }
        }
        int currentUserId = currentUserId();
        if (all.isEmpty() || currentUserId == 0) {
            if (callback != null) callback.onFail(new MXError());
            return;
        }
        if (callback != null) callback.onLoading();
        Conversation conversation = null;
        if (all.size() == 1) {
            try {
                conversation = ChatDatabase.getInstance(context).queryConversationByGraph(
                        Integer.parseInt(all.get(0)), currentUserId, null, false);
            } catch (NumberFormatException ignored) {
            }
        }
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setMulti_user(String.valueOf(all.size() > 1));
            conversation.setInterlocutor_user_ids(TextUtils.join(",", all));
            conversation.setCreator_id(currentUserId);
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            conversation.setDraft("true");
            conversation.setTop_at("");
            conversation.setCurrent_user_id(currentUserId);
            conversation.setConversation_id(conversation.hashCode());
        }
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation_object", conversation);
        startActivity(intent);
        if (callback != null) callback.onSuccess();
    }

    public void createGraph(Activity activity, ConversationGraph graph, String[] ids, final MXJsonCallBack callBack) {
        if (callBack != null) callBack.onLoading();
        new ConversationService().createGraph(activity, graph, ids, new WBViewCallBack(activity) {
            @Override
            public void success(Object result) {
                if (callBack != null) {
                    callBack.onResult(result == null ? null : JSON.toJSONString(result));
                    callBack.onSuccess();
                }
            }

            @Override
            public void failure(MXError error) {
                if (callBack != null) callBack.onFail(error);
            }
        });
    }

    // ---- people ----

    private CachePerson findPerson(String personId) {
        return MXPersonCacheHolder.getInstance().getCachePersonByID(context, personId);
    }

    private static MXUser toMXUser(CachePerson person) {
        MXUser user = new MXUser();
        user.setId(person.getPersonID());
        user.setLoginName(person.getLogin_name());
        user.setName(person.getName());
        user.setAvatarUrl(person.getAvatar_url());
        user.setDept_id(person.getDept_id());
        user.setDept_code(person.getDept_code());
        user.setDept_name(person.getDept_name());
        return user;
    }

    public void personInfo(String personId, UserCallback callback) {
        CachePerson person = findPerson(personId);
        if (person == null) {
            callback.onFail(new MXError());
            return;
        }
        callback.onResult(toMXUser(person));
        callback.onSuccess();
    }

    public void personInfo(String personId, MXJsonCallBack callback) {
        CachePerson person = findPerson(personId);
        if (person == null) {
            callback.onFail(new MXError());
            return;
        }
        callback.onResult(JSON.toJSONString(toMXUser(person)));
        callback.onSuccess();
    }

    public void checkCurrentAccount(String account, WBViewCallBack callBack) {
        new UserService().checkCurrentAccount(account, callBack);
    }

    // ---- requests ----

    /**
     * Sends a request to the server (a path is taken relative to the server address) and hands
     * the response or the error to the callback on the main thread.
     */
    public void invokeRequest(MXHttpRequestInfo request, MXRequestCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(toMethod(request.getMethod()));
        builder.setUrl(request.getRequestUrl());
        builder.setParams(request.getParams());
        builder.setHeaders(request.getHeaders());
        if (request.getContentType() != null) {
            builder.setContentType(request.getContentType());
        }
        if (request.getParamsStr() != null) {
            builder.setRawBody(request.getParamsStr());
        } else if (request.getJsonParams() != null) {
            builder.setRawBody(request.getJsonParams());
        }
        // A page's ajax call gets the status, body and headers as they came, errors included.
        builder.setAjax(request.isAjax());
        execute(builder, callBack);
    }

    public void invokeRequest(String url, String method, List<NameValuePair> params, String bodyType, String bodyStr,
                              TreeMap<String, String> headers, List<String> whiteList, List<String> blackList,
                              boolean isDirect, MXRequestCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(toMethod(method));
        builder.setUrl(url);
        builder.setParams(params);
        builder.setHeaders(headers);
        if (bodyType != null) {
            builder.setContentType(bodyType);
        }
        if (bodyStr != null) {
            builder.setRawBody(bodyStr);
        }
        execute(builder, callBack);
    }

    public void invokeRequest(String method, String url, List<NameValuePair> params, String bodyType, String bodyStr,
                              MXRequestCallBack callBack) {
        invokeRequest(url, method, params, bodyType, bodyStr, null, null, null, false, callBack);
    }

    public void requestGraphicVerifyCode(MXRequestCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.GRAPHIC_CODE);
        execute(builder, callBack);
    }

    private static MXMethod toMethod(String method) {
        if (method == null) {
            return MXMethod.GET;
        }
        try {
            return MXMethod.valueOf(method.toUpperCase());
        } catch (IllegalArgumentException e) {
            return MXMethod.GET;
        }
    }

    private void execute(final RequestBuilder2 builder, final WBViewCallBack callBack) {
        ThreadHelper.runOnWorker(() -> {
            final Object result = new MXHttpClient().requestSafely(context, builder);
            if (callBack == null) {
                return;
            }
            ThreadHelper.runOnMain(() -> {
                if (result instanceof MXError) {
                    callBack.failure((MXError) result);
                } else {
                    callBack.success(result);
                }
            });
        });
    }

    // ---- apps ----

    public void launchAppInfo(MXAppInfo appInfo, String param, boolean showLoading, AppLaunchCallback callBack) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppID())) {
            if (callBack != null) callBack.onFail(new MXError());
            return;
        }
        if (callBack != null) callBack.onLoading();
        MXUIEngine.getInstance().getAppCenterManager().launchAppById(context, appInfo.getAppID(), param,
                showLoading, false, null);
        if (callBack != null) callBack.onSuccess();
    }

    /** The apps the current user has in the app centre, as the server lists them. */
    public void getAppCenterInfos(final AppInfoCallback callback) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            if (callback != null) callback.onFail(new MXError());
            return;
        }
        MXUIEngine.getInstance().getAppCenterManager().getInstallAppOut(context, user.getCurrentIdentity().getId(),
                new AppCenterManager.MXAppCenterCallBack() {
                    @Override
                    public void onFail(MXError error) {
                        if (callback != null) callback.onFail(error);
                    }

                    @Override
                    public void onSuccess(List<MXAppInfo> apps) {
                        if (callback != null) {
                            callback.onResult(apps);
                            callback.onSuccess();
                        }
                    }
                });
    }

    // ---- mail ----

    public void registerMailExchange(Context context, String account, String password, String serverUrl) {
        MailService.getInstance().registerExchange(context, account, account, password, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                MXLog.log(TAG, "[registerMailExchange] failed {}", error == null ? null : error.getMessage());
            }
        });
    }

    // ---- calls with no work behind them in this kit ----

    private void unsupported(String name) {
        MXLog.log(TAG, "[{}] not available", name);
    }

    /** Tells the audit log that the current user took a screenshot in the app. */
    public void auditAndScreenShot(Context context, WBViewCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("action", "screenshot"));
        params.add(new BasicNameValuePair("page", context.getClass().getSimpleName()));
        params.add(new BasicNameValuePair("happened_at", MXAPI.getInstance(context).getCurrentTimeString()));
        post(MXInterface.AUDIT_ADN_SCREEN_SHOT, params, callBack);
    }

    /** Reports the id of the uploaded screenshot file for its record (unique_key). */
    public void uploadedScreenShotFileId(ScreenShotBean shotBean, WBViewCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("unique_key", shotBean.getUuid()));
        params.add(new BasicNameValuePair("file_id", shotBean.getUploadedFileId()));
        post(MXInterface.SCREENSHOTS_ANALYSIS_FILE_ID, params, callBack);
    }

    /**
     * Keeps the screenshot record in the local cache, where MXScreenShotHelper retries it from, and
     * sends it to the server; a record the server took is marked audited.
     */
    public void uploadedScreenShotMessage(Context context, String personId, final ScreenShotBean bean, final WBViewCallBack callBack) {
        final CacheEngine cache = CacheEngine.getInstance(context);
        if (cache.getScreenShotByPath(bean.getAbsolutePath()) == null) {
            cache.saveScreenShot(bean, bean.getCurrentTimeString(), currentUserId());
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("unique_key", bean.getUuid()));
        params.add(new BasicNameValuePair("action_location", bean.getScreenLocation()));
        params.add(new BasicNameValuePair("screenshot_at", bean.getCurrentTimeString()));
        params.add(new BasicNameValuePair("app_name", bean.getAppName()));
        params.add(new BasicNameValuePair("is_video", String.valueOf(bean.isVideo())));
        post(MXInterface.SCREENSHOTS_ANALYSIS, params, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                bean.setAudited(true);
                cache.markScreenShotAudited(bean);
                if (callBack != null) callBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                if (callBack != null) callBack.failure(error);
            }
        });
    }

    private void post(MXInterface path, List<NameValuePair> params, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setInterface(path);
        builder.setParams(params);
        execute(builder, callBack);
    }

    /**
     * Fetches the new mail of every mail account; the callback hears the account's address when
     * its check ends, or the reason it failed.
     */
    public void checkNewMail(Context context, MXRequestCallBack callBack) {
        MXMail.getInstance().checkNewMail(context, new AttachmentLoadListener() {
            @Override
            public void checkMailFinished(Context c, Account account) {
                if (callBack != null) callBack.success(account.getEmail());
            }

            @Override
            public void checkMailFailed(Context c, Account account, String reason) {
                if (callBack != null) callBack.failure(new MXError(reason));
            }
        });
    }

    /** Sets the user's do-not-disturb mode on the server: 0 none, 1 all day, 2 at night. */
    public void disturbSet(int state, MXRequestCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("disturb_mode", String.valueOf(state)));
        post(MXInterface.CURRENT_PREFERENCE, params, callBack);
    }

    /** Asks the server to text a login code to this mobile; the callback gets the server's message. */
    public void requestSMSVerifyCode(Context context, String mobile, String countryId, String type,
                                     MXRequestCallBack callBack) {
        new UserService().requestSmsCode(mobile, callBack);
    }

    /** The same request for the number pid names, told to an app's callback. */
    public void requestSMSVerifyCode(String pid, MXApiCallback callback) {
        callback.onLoading();
        new UserService().requestSmsCode(pid, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                callback.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }
        });
    }


    /**
     * Fetches the strongbox key the server gives the user and keeps it as "randomcode_<account
     * id>", where the box's message encryption reads it.
     */
    public void getSafetyDepositRandomCode(Context context, int networkId) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.STRONGBOX_RANDOM_CODE);
        builder.setHeaders(null);
        builder.setParams(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object result) {
                String code = result instanceof com.alibaba.fastjson.JSONObject
                        ? ((com.alibaba.fastjson.JSONObject) result).getString("randomcode") : null;
                if (!TextUtils.isEmpty(code)) {
                    MXPreferenceEngine.getInstance(context).savePreferenceValue("randomcode_" + account.getAccount_id(), code);
                }
            }

            @Override
            public void failure(MXError error) {
                MXLog.log(TAG, "[getSafetyDepositRandomCode] failed {}", error == null ? null : error.getMessage());
            }
        };
        new RequestExecutor(callback).execute(builder);
    }

    public void createCloudFile(int topicId, int folderId) {
        unsupported("createCloudFile");
    }

    /** Deletes every downloaded file the file database records, with its record. */
    public void deleteMyDownloadFiles(Context context) {
        FileDbService files = FileDbService.getInstance(context);
        files.deleteFiles(files.getAllFiles());
    }

    /** The open circle screen jumps to the top and reloads (its "forcerefresh" broadcast). */
    public void forceRefreshCircle() {
        context.sendBroadcast(new Intent("com.welbefen.forcerefresh"), MXKit.getInstance().getAppSignaturePermission());
    }

    /** The circle reloads the next time it comes to the front. */
    public void setCircleAutoRefresh() {
        ChatSettings.getInstance().markPendingRefresh();
    }

    /** Opens the chat with the official account of this ocu id: the local conversation, else the server's (a draft until a message is sent). */
    public void startOcuChat(String account) {
        final int userId = currentUserId();
        new ConversationService().getOcuDetailByOcuId(account, userId, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                int ocuUserId = ((ConversationOCUOwner) result).getPublic_person_id();
                Conversation local = ChatDatabase.getInstance(context).queryConversationByGraph(ocuUserId, userId, null, false);
                if (local != null) {
                    openOcuChat(local);
                    return;
                }
                new ConversationService().queryConversationByOcu(ocuUserId, new WBViewCallBack(context) {
                    @Override
                    public void success(Object found) {
                        if (found != null) {
                            ((Conversation) found).setDraft("true");
                            openOcuChat((Conversation) found);
                        }
                    }
                });
            }
        });
    }

    private void openOcuChat(Conversation conversation) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation_object", conversation);
        startActivity(intent);
    }
}
