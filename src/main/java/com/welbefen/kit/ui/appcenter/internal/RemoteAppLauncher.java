package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import unnamed.ChatDatabase;
import unnamed.ConversationService;

/**
 * 远程写的APP打开，或外部URL 打开，或者服务号的打开
 */
public class RemoteAppLauncher implements AppLauncher {
    /**
     * 启动内部的String类型的 URL<br>
     * 包括启动 #topic 或 #ocus 开头的
     *
     * @param context
     *            context
     * @param appInfo
     *            app List object
     */
    private void launchInsideUrlApp(final Context context, final AppInfo appInfo) {
        String url = appInfo.getUrl();
        // The id is the second "/" segment; for example "#ocus/abc" splits into ["#ocus", "abc"],
        // so split[1] is "abc".
        if (url.startsWith("#ocus")) {

            String[] split = url.split("/");
            // 服务号参数的解析Server, Id, OCUID
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }
            final int user_id = user.getCurrentIdentity().getId();

            // 尝试从缓存中获取ConversationOcuInfo
            ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcuinfo(user_id, split[1]);

            // On a cache miss, the service-account owner is fetched; only the success path logs
            // the launch and opens the chat, using the owner's public person id.
            if (ocuInfo == null) { // 如果没获取到ConversationOcuInfo，请求服务器
                new ConversationService().getOcuDetailByOcuId(split[1], user_id, new WBViewCallBack(context) {

                    @Override
                    public void success(Object data) {
                        super.success(data);
                        ConversationOCUOwner ocuOwner = (ConversationOCUOwner) data;
                        // 记录Log
                        new AppCenterService().logAppLaunch(context, appInfo.getOid());
                        // 点击web programs 打开自建的服务号
                        startOcuConversation(context, ocuOwner.getPublic_person_id(), user_id);

                    }
                });
            } else { // 获取到ConversationOcuInfo
                new AppCenterService().logAppLaunch(context, appInfo.getOid());
                // 点击web programs 打开自建的服务号
                startOcuConversation(context, ocuInfo.getOcuUserID(), user_id);

            }

        } else if (url.startsWith("#topics")) {
            // "#topics" alone splits into one element and opens the topic list; "#topics/12" opens
            // the detail screen with topic_id 12.
            String[] split = url.split("/");

            // 跳转到话题详情需传递的参数
            int topic_id = 0;
            // 转跳到话题列表 if(split.length == 1)
            // 转跳到话题详情 if(split.length == 2)
            if (split.length == 1) {
                Intent intent = new Intent(context, CircleTopicsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                topic_id = Integer.valueOf(split[1]);
                Intent intent = new Intent(context, TopicsDetailActivity.class);
                intent.putExtra("topic_id", topic_id);
                intent.putExtra("topic_name", context.getString(R.string.mx_toast_topic_detail));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 启动远程开发的 Web 应用
     *
     * @param context
     *            context
     * @param appInfo
     *            appList object
     * @param launchListener
     *            the listener of app launch
     */
    private void launchRemoteWebApp(final Context context, AppInfo appInfo,
            AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnPasswordVerityListener pwdVerityListener, String extParams) {

        // A password listener replaces the launch: only verification is started, and the URL is
        // not opened in this call.
        if (pwdVerityListener != null) {
            pwdVerityListener.onHandleVerity();
            return;
        }
        // 处理外部传过来的应用
        if (TextUtils.isEmpty(appInfo.getUrl())) {
            return;
        }

        // The "#" check comes first, so inside-app URLs never reach the web branch; a "#" URL
        // matching neither #ocus nor #topics opens nothing.
        if (appInfo.getUrl().startsWith("#")) {
            launchInsideUrlApp(context, appInfo);
        } else if (appInfo.getUrl().startsWith("launchApp://")) {
            MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, appInfo.getUrl());
        } else {

            // 记录app start事件
            EventRecordHelper.getInstance().addMiniAppStartEvent(context, appInfo, appInfo.getScenario_id());

            Intent intent = new Intent(context, MXWebActivity.class);
            String intentUrl = appInfo.getUrl();
            // Relative URLs get the configured server host in front; for example "/app/index"
            // becomes host + "/app/index". URLs starting with "http" (including "https") are kept
            // as they are.
            if (!TextUtils.isEmpty(intentUrl) && !intentUrl.startsWith("http")) {
                intentUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + intentUrl;
            }
            // 设置启动的URL
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", intentUrl);
            intent.putExtra("launch_remote_web_app", true);
            if (!TextUtils.isEmpty(extParams)) {
                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
            }
            intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME", appInfo.getName());
            // handleIntent runs before startActivity so the listener can adjust the Intent.
            if (launchListener != null) {
                launchListener.handleIntent(intent);
            }

            // 记录Log
            new AppCenterService().logAppLaunch(context, appInfo.getOid());

            context.startActivity(intent);
        }
    }

    /**
     * Opens the chat with the given person for this user. A locally stored conversation is opened
     * at once, after its unread state is handled. Otherwise the conversation is requested from the
     * server with a progress dialog, and the chat opens only if the reply is non-null.
     */
    private void startOcuConversation(final Context context, int person_id, final int user_id) {

        // 打开会话窗口
        ChatDatabase database = ChatDatabase.getInstance(context);
        final Conversation conversation = database.queryConversationByGraph(person_id, user_id, null, false);
        final Intent intent = new Intent(context, ConversationActivity.class);
        if (conversation != null) {
            intent.putExtra("conversation_object", conversation);
            WBSysUtils.handleUnreadMessage(context, conversation, intent);

            context.startActivity(intent);
        } else {
            // 先请求会话，再打开会话窗口
            new ConversationService().getSingleConversation(String.valueOf(person_id),
                    new WBViewCallBack(context, true,
                            context.getResources().getString(R.string.mx_warning_dialog_title),
                            context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object data) {
                            Conversation convers = (Conversation) data;
                            if (convers != null) {
                                // A conversation fetched this way is marked with a draft value of
                                // "true" before it is passed to the chat screen.
                                convers.setDraft("true");
                                intent.putExtra("conversation_object", convers);
                                context.startActivity(intent);
                            }
                        }
                    });
        }
    }

    @Override
    public void launch(final Context context, final AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnAPPUpgradeListener upgradeListener, String extParams) {
        // No server request is made here; the upgrade listener is told of success with null info,
        // then the URL is launched.
        if (upgradeListener != null) {
            upgradeListener.onGetUpdateInfoSuccess(null);
        }
        launchRemoteWebApp(context, appInfo, launchListener, null, extParams);
    }

    @Override
    public void launch(final Context context, final AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnAPPUpgradeListener upgradeListener, String extParams,
            AppCenterManager.OnPasswordVerityListener pwdVerityListener) {
        // This overload does not notify the upgrade listener at all; it only forwards to the
        // launch with the password listener.
        launchRemoteWebApp(context, appInfo, launchListener, pwdVerityListener, extParams);
    }

    @Override
    public void launch(Context context, AppInfo appInfo) {

    }
}
