/*
 * Shows the current identity's conversation list and sends each tap, long-press or broadcast to
 * the right screen: a chat, a secret chat, a catalog, a mail app, a custom handler or an app or
 * web launch. A list load runs doLoadConversationList on the global thread pool. It queries and
 * filters conversations, sorts them, then posts to mHandler so displayConversationList is replaced
 * and the adapter notified on the main thread, and onLoad updates the placeholder and the unread
 * dispatch. onCreate registers a broadcast receiver and EventBus. Those feed reloads, network and
 * tunnel state, auto-entry into a conversation and toolbar state; onDestroy unregisters both.
 * onResume registers this activity and a network-switch listener with the shared ChatManager, and
 * onPause clears them again. onActivityResult turns the results of contact picking and the
 * secret-chat list into opened or newly created conversations.
 */
package com.welbefen.kit.ui.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDeviceType;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.CommonSearchTabShowActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationCatalogActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionPopUpWindow;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.DeviceLoginStatusActivity;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXChatToolBarView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ChatMessageUtils;
import unnamed.OcuNoticeHelper;
import unnamed.ConversationSynchronizer;
import unnamed.ChatSettings;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ConversationService;
import unnamed.ConversationListAdapter2;
import unnamed.MessageCache;
import unnamed.StickyConversationManager;
import unnamed.CardMessageSynchronizer;
import unnamed.ChatDatabase;
import unnamed.GroupAvatarRefreshCoordinator;
import org.greenrobot.eventbus.EventBus;
import unnamed.ConversationMessageHelper;
import unnamed.PreferenceHelper;

/**
 * Implements IXListViewListener so the list view calls onRefresh on pull-to-refresh and onLoadMore
 * on pull-to-load. Most fields are set in onCreate, so the list, handler and chat manager are null
 * before it runs.
 */
public class MXChatActivity extends BaseActivity implements IXListViewListener {
    public static final String NEW_MULTI_CONVERSATION_KEY = "new_multi_conversation_key";
    /**
     * onActivityResult branches on these request codes; REQUEST_CODE_NEW_SECRET_CHAT is the one
     * this class passes to startActivityForResult when opening the secret chat list.
     */
    public static final int REQUEST_CODE_NEW_CONVERSATION = 1001;
    public static final int REQUEST_CODE_NEW_SECRET_CHAT = 1003;
    public static final int REQUEST_CODE_NEW_SECRET_CONVERSATION = 1002;
    public static final String DISSOVE_MULTI_GROUP_ID = "dissove_id";// 解散群的群组ID
    public static final int REQUEST_CODE_WRITE_SD = 2001;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 2002;
    protected MXChatToolBarView mChatToolbarView;
    private RelativeLayout netWarningViewLayout = null;
    protected EmptyDataPlaceholderView nodata;
    private ProgressBar firstloading;
    protected UserAccount currentUserInfo;
    protected RelativeLayout headerContainer;
    /**
     * The adapter is built over this same list instance, so it is only ever cleared and refilled
     * (never reassigned) inside runnables posted to the main thread, followed by
     * notifyDataSetChanged. Item clicks index into it by the row id, and scrollToFirstUnread
     * synchronizes on it while scanning.
     */
    protected List<Conversation> displayConversationList = new ArrayList<>();
    protected ConversationListAdapter2 adapter;
    protected XListView xlist;
    protected LinearLayout search_btn;
    private BroadcastReceiver refreshBroadcastReceiver;
    /**
     * The shared ChatManager from MXUIEngine, stored in onCreate; onPause and onResume check it
     * for null because they may be reached through goneOnScreen or invisibleOnScreen.
     */
    private ChatManager chatManager;
    private View netWarningLine;
    /**
     * Network id of the identity the list was last loaded for. onResume compares it with the
     * cached identity to detect a network switch made while this screen was away, and
     * netWorkChange updates it so the same switch is not handled twice.
     */
    private int currentNetId = 0;// 当前的网络id
    /**
     * Main-looper handler created in onCreate before the first list load. Every UI update from
     * doLoadConversationList, onLoad, auto-entry and scrollToTop is posted through it.
     */
    protected Handler mHandler = null;
    /**
     * Once invisibleOnScreen sets this to false, onResume no longer registers this activity with
     * chatManager as the chat activity. It still installs the network-switch listener and
     * refreshes the list state.
     */
    private boolean needSetActivity = true;
    /**
     * Set when the secret chat list returns; while true, onResume keeps MessageCache instead of
     * clearing it.
     */
    protected boolean isBackFromSecretChat = false;
    /**
     * Scratch list that scrollToFirstUnread rebuilds on every call with the list indices whose
     * unread count is non-zero.
     */
    private List<Integer> unReadConversationPosition = new ArrayList<>();
    /**
     * Index of the first visible row, written by the scroll listener and read by
     * scrollToFirstUnread to pick the next unread row below it.
     */
    private int firstVisibleItem = 0;
    protected RelativeLayout mRlPCLoginStatus;
    private ImageView mTvPCLoginContent;
    /**
     * True after any scroll event. scrollToFirstUnread sets it to false after jumping to an unread
     * row, so a second call with no scrolling in between jumps back to the first unread row
     * instead of moving further down.
     */
    private boolean isUnreadScroll = true;
    private Throttle pcOnlineThrottle = new Throttle(1, 1000, 800, true);
    private PermissionRequest permissionRequest;
    /**
     * Banner for the latest notice message; handleNoticeOcuInfo does nothing while it is null and
     * otherwise toggles its visibility.
     */
    private FrameLayout flOcuLayout;

    /**
     * Opens the conversation with the given id, searching the org conversation list rather than
     * the displayed one, so secret chats are found too. A secret chat first gets its secret
     * message state created by ChatController and opens ConversationSecretActivity with the secret
     * flag; anything else opens ConversationActivity. Unread handling is applied to the intent
     * before the conversation object is attached. An unknown id or a null list does nothing.
     */
    private void autoEnterConversation(Context context, int chatId) {
        List<Conversation> list = chatManager.getOrgConversationList(this);
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Conversation conversation = list.get(i);
            // Null entries are skipped; only the first conversation with a matching id is used, as
            // the loop breaks right after starting it.
            if (conversation != null && conversation.getConversation_id() == chatId) {
                Intent conversationIntent = new Intent();
                if (conversation.isSecretChat()) {
                    ChatController.getInstance().createSecretConversationMessage(context,
                            conversation);
                    conversationIntent.setClass(context, ConversationSecretActivity.class);
                    conversationIntent.putExtra("mxkit_from_secret_chat", true);
                }
                else
                    conversationIntent.setClass(context, ConversationActivity.class);
                WBSysUtils.handleUnreadMessage(context, conversation, conversationIntent);
                conversationIntent.putExtra("conversation_object", conversation);
                context.startActivity(conversationIntent);
                // Reloads the list in the background without scrolling to the top, so the list
                // reflects the conversation that was just entered.
                loadConversationList(false);
                break;
            }
        }
    }

    /**
     * 根据同步状态来更改头部控件的显示、隐藏
     */
    private void changeHeadBySyncStatus()
    {
        // Both header views come from the chat manager's custom header; if either is missing the
        // method returns before any listener is installed. It is called from onResume each time
        // the header is re-attached, so each call replaces the sync listener.
        final TextView headerTitleView = MXUIEngine.getInstance()
                .getChatManager()
                .getHeaderTitleView();
        final LinearLayout headerSyncView = MXUIEngine.getInstance()
                .getChatManager()
                .getHeaderMsgSyncView();

        // 判空
        if ((null == headerTitleView) || (null == headerSyncView)) return;

        // 监听历史消息同步的开始和结束，以修改UI
        MXUIEngine.getInstance()
                .getChatManager()
                .setHistoryMessageSyncListener(new ChatManager.OnHistoryMessageSyncListener() {

                    // Sync callbacks may arrive on any thread, so each one builds a main-looper
                    // handler and posts the visibility change instead of touching the views
                    // directly.
                    @Override
                    public void onSyncComplete()
                    {// 设置显示标题，隐藏同步信息框

                        // 必须要在UI线程中更改UI！！
                        new Handler(getMainLooper()).post(new Runnable() {

                            @Override
                            public void run()
                            {
                                headerTitleView.setVisibility(View.VISIBLE);
                                headerSyncView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onSyncStart()
                    {// 设置隐藏标题，显示同步信息框

                        new Handler(getMainLooper()).post(new Runnable() {

                            @Override
                            public void run()
                            {
                                // Starting a sync also hides the connection-status line. That view
                                // is fetched again when the runnable runs, not captured earlier,
                                // and a missing one is tolerated.
                                headerTitleView.setVisibility(View.GONE);
                                headerSyncView.setVisibility(View.VISIBLE);

                                View headerTitleConnectView = MXUIEngine.getInstance().getChatManager().getHeaderTitleConnectView();
                                if (headerTitleConnectView == null){
                                    return;
                                }

                                headerTitleConnectView.setVisibility(View.GONE);
                            }
                        });
                    }
                });

        // 若正在同步，则显示同步信息框
        if (ConversationSynchronizer.getInstance().historySyncing
                || CardMessageSynchronizer.getInstance().syncing) {
            // The listener only reacts to start and complete calls made after it is installed.
            // Reading the synchronizers' flags here makes the header show the sync box for a
            // history or card sync that is already running at this moment.
            headerTitleView.setVisibility(View.GONE);
            headerSyncView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides the header's connection text. If netConnect is true and no VPN is active or enabled,
     * the text is cleared. Otherwise, if the device reports a network, it is cleared when the
     * kit's connect state is AVAILABLE, cleared for tunnel state complete, shown as not connected
     * for failed and shown as connecting for any other state, null included. With no network it is
     * shown as not connected. For example, netConnect true, VPN enabled, state null and not
     * AVAILABLE gives the connecting text.
     */
    private void changeTitleConnectView(boolean netConnect, String tunnelConnectState) {

        final TextView headerTitleConnectView = MXUIEngine.getInstance().getChatManager().getHeaderTitleConnectView();

        // The title view exists only when the chat manager provides one; without it the call only
        // logs and returns.
        if (headerTitleConnectView == null) {
            MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView]title connect view is empty!!");
            return;
        }

        if (netConnect && !(WBSysUtils.checkVPNExit() || MXKit.getInstance().getKitConfiguration().isVpnEnable(this))) {
            // 网络已连接且未使用vpn时清空提示
            MXLog.log("mxalive", "[MXChatActivity][NO Tunnel][changeTitleConnectView] network true, changeTitleConnectView");
            headerTitleConnectView.setText("");
            headerTitleConnectView.setVisibility(View.GONE);
        } else if (WBSysUtils.isConnectedToNetwork(this)) {
            // 若设备已连网
            MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView]network true, check next");
            // A normal kit connection state overrides whatever tunnel state was passed in, so
            // callers that pass null still get a cleared title when the connection is available.
            if (MXKit.getInstance().connectStateNormal(this) == MXConstants.MXConnectState.AVAILABLE){
                MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView] tunnel state normal, result === connected");
                headerTitleConnectView.setText("");
                headerTitleConnectView.setVisibility(View.GONE);
            }else {
                // Tunnel states arrive as these action strings from onTunnelConnectEvent; onCreate
                // and the network broadcast pass null, which lands in the connecting branch below
                // unless the state above was AVAILABLE.
                if ("com.welbefen.kit.app.connect.state.complete".equals(tunnelConnectState)) {
                    // 若tunnel已连接则隐藏提示
                    MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView]network true, tunnel state completed, result === connected");
                    headerTitleConnectView.setText("");
                    headerTitleConnectView.setVisibility(View.GONE);
                } else if ("com.welbefen.kit.app.connect.state.failed".equals(tunnelConnectState)) {
                    // 若tunnel失败则显示未连接信息
                    MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView]network true, tunnel state failed, result === not connect");
                    headerTitleConnectView.setText(getResources().getString(R.string.mx_common_unconnect));
                    headerTitleConnectView.setVisibility(View.VISIBLE);
                } else {
                    MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView]network true, result === connecting");
                    headerTitleConnectView.setText(getResources().getString(R.string.mx_tunnel_connect_connecting));
                    headerTitleConnectView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // 设备未连网，显示未连接信息
            MXLog.log("mxalive", "[MXChatActivity][changeTitleConnectView]network false, result === not connect");
            headerTitleConnectView.setText(getResources().getString(R.string.mx_common_unconnect));
            headerTitleConnectView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 检测是否有没发送的截屏截屏分享信息，如果有，再次触发发送
     */
    private void checkAndReSendShotScreenMessage(Context context) {
        // Delegates to ChatController; called when the network broadcast reports a connection, and
        // once from onCreate when already online.
        ChatController.getInstance().checkAndReSendFailScreenShotMessage(context);
    }

    /**
     * 检测是否有此用户的私密会话
     *
     * @param otherUserId 另一个用户的id
     * @return 存在时返回会话id，不存在时返回-1
     */
    private int checkExitConversation(int otherUserId)
    {
        // Scans every conversation and returns the id of the first secret chat whose interlocutor
        // id text contains the given user id as a string, or -1 when none does. onActivityResult
        // uses it to reuse an existing secret chat before creating one.
        List<Conversation> conversationList = MXUIEngine.getInstance()
                .getChatManager()
                .queryConversationList(this);
        // 遍历所有会话
        for (Conversation c : conversationList) {
            // 如果有此用户的一对一密信会话
            if (c.isSecretChat()
                    && c.getInterlocutor_user_ids().contains(String.valueOf(otherUserId))) {
                return c.getConversation_id();
            }
        }
        return -1;
    }

    /**
     * Asks for confirmation and then deletes, with a different message for custom conversations.
     * Both delete paths pass WBViewCallBack the activity, true, a title and the in-progress text.
     * On failure they show a toast that deletion is not allowed, and on success they reload the
     * list without scrolling.
     */
    private void deleteItemDialog(final Conversation conversation) {

        String message = getResources().getString(R.string.mx_delete_chat_confirm_message);

        if ("custom_conversation".equals(conversation.getType()))
            message = getResources().getString(R.string.mx_delete_chat_confirm_message_custom);

        new MXDialog.Builder(this).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.mx_ok), (dialog, which) -> {
                    // A catalog entry stands for a group of conversations, so all conversations in
                    // its category are removed in one call. The return keeps the
                    // single-conversation removal below from also running on the catalog entry.
                    if ("catalog_conversation".equals(conversation.getType())) {
                        final List<Conversation> subList = chatManager.getCatalogConversations(conversation.getCategory_id());
                        new ConversationService().removeConversations(MXChatActivity.this, subList, new WBViewCallBack(MXChatActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                            @Override
                            public void failure(MXError error) {
                                WBSysUtils.toast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void success(Object data) {
                                loadConversationList(false);
                            }
                        });
                        return;
                    }
                    new ConversationService().removeConversation(MXChatActivity.this, conversation, new WBViewCallBack(MXChatActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                        @Override
                        public void failure(MXError error) {
                            WBSysUtils.toast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void success(Object data) {
                            loadConversationList(false);
                        }
                    });
                })
                .setNegativeButton(getResources().getString(R.string.mx_cancel),
                        (dialog, which) -> dialog.dismiss())
                .show();

    }

    // convId是conversationId
    private Conversation getConversationById(int convId) {
        // Same linear search as autoEnterConversation over the org list; returns null for a null
        // list or an unknown id, and every caller returns early on null.
        List<Conversation> list = chatManager.getOrgConversationList(this);
        if (list == null) return null;

        for (int i = 0; i < list.size(); i++) {
            Conversation conversation = list.get(i);
            if (conversation != null && conversation.getConversation_id() == convId) return conversation;
        }

        return null;
    }

    /**
     * Looks up the online status for the current account, using account id 0 when no user is
     * cached. It returns the status only when at least one of PC, web or pad is online and null
     * otherwise, so updateLoginView can hide the entry on null alone.
     */
    private PCOnlineStatus getOtherLoginSideName() {

        int accountId = 0;

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null)
            accountId = account.getAccount_id();

        PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(accountId);
        if (pcOnlineStatus == null) {
            return null;
        }
        if (!pcOnlineStatus.isPc_online() && !pcOnlineStatus.isWeb_online() && !pcOnlineStatus.isPad_online()) {
            return null;
        }

        return pcOnlineStatus;
    }

    /**
     * Looks up the latest notice message for the current identity on the global thread pool,
     * keeping the database query off the main thread, and lets OcuNoticeHelper decide whether it
     * should show. Every view change is made back on the UI thread. It runs on each resume and on
     * each list-refresh broadcast.
     */
    private void handleNoticeOcuInfo() {
        if (flOcuLayout == null) return;
        // The views are found on the calling thread before the background task starts and are then
        // captured by the lambdas.
        ImageView ivCover = findViewById(R.id.iv_chat_ocu_cover);
        View ivNoticeClose = findViewById(R.id.iv_notice_close);

        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            ConversationMessage message = ChatDatabase.getInstance(MXChatActivity.this).queryLatestNoticeMessage(currentUserInfo.getCurrentIdentity().getId());

            // When the notice should not show, the banner is hidden explicitly, because an earlier
            // call may have made it visible.
            if (!OcuNoticeHelper.getInstance().shouldShow(MXChatActivity.this, message)) {
                runOnUiThread(() -> flOcuLayout.setVisibility(View.GONE));
                return;
            }

            runOnUiThread(() -> {
                flOcuLayout.setVisibility(View.VISIBLE);

                // The click and close listeners are replaced on every call, so they always act on
                // the message from the latest query. The click passes conversation id -1 and no
                // article to openAppUrl.
                flOcuLayout.setOnClickListener(v -> {
                    String launch_url = OcuNoticeHelper.getInstance().getAppUrl(message);
                    String url = OcuNoticeHelper.getInstance().getUrl(message);
                    // 1007: 打开场景id
                    openAppUrl(launch_url, url, -1, null, message, 1007);
                });

                ivNoticeClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing records the message id as seen through ChatController before
                        // hiding the banner, so the seen state is stored and not just hidden for
                        // this screen.
                        ChatController.getInstance().setOcuNoticeSeen(MXChatActivity.this, message.getMessage_id());
                        flOcuLayout.setVisibility(View.GONE);
                    }
                });
                String coverPath = OcuNoticeHelper.getInstance().getCoverPath(message);
                // The cover URL is the configured server host with the notice's cover path
                // appended, with no separator added.
                ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + coverPath, ivCover);
            });
        });
    }

    /**
     * 处理群消息的总未读
     */
    private void handleTotalUnreadCount() {
        // Called after every list load (from onLoad), so the total unread count is sent again each
        // time the list changes.
        WBSysUtils.sendDispatchUnseen(MXChatActivity.this, false);
    }

    /**
     * 切换网络时调用的方法
     */
    private void netWorkChange(int netId) {
        // Reacts to an identity network switch by re-reading the cached user. It returns with
        // nothing changed when there is no current identity. Otherwise it hides the empty
        // placeholder, reloads the list scrolled to the top and reloads the sticky conversations.
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        nodata.setVisibility(View.GONE);
        // 如果切换的是网络id也要跟换
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        loadConversationList(true);
        StickyConversationManager.getInstance().reload();
    }

    /**
     * 刷新结束
     */
    private void onLoadFinish() {

        // Calls the chat manager's refresh listener without a null check. onCreate enables
        // pull-to-refresh only when that listener exists, which is the path that reaches this
        // method. The refresh animation is then stopped and the refresh time label set from the
        // current time.
        chatManager.getOnChatListRefreshListener().onChatListRefresh();
        xlist.stopRefresh();
        String refershLabel = WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d));
        xlist.setRefreshTime(refershLabel);

    }

    /**
     * Builds a NativeOperation carrying the conversation id and, for an article, its message id
     * and topic flag. It then tries to open launch_url as an app. If UrlAppLaunchHelper reports it
     * could not, the plain url is opened as a web page with the query conversation_id=<id>; for
     * example, id 42 gives conversation_id=42 and the notice banner's -1 gives conversation_id=-1.
     * message must not be null, as its id and conversation are read unconditionally.
     */
    private void openAppUrl(String launch_url, String url, int conversationId, ConversationMessageArticle article, ConversationMessage message, int scenario) {

        NativeOperation no = new NativeOperation();
        no.getExtParamMap().put("conversation_id", String.valueOf(conversationId));
        no.construct(launch_url);
        if (article != null) {
            no.setMessageId(article.getMessageID());
            if (no.getExtParamMap() != null) {
                no.getExtParamMap().put("isConversationTopicMessage", article.isConversationTopic() + "");
            }
        }
        no.setScenarioId(scenario);
        // This runs after the article branch, so the message's own id replaces any article message
        // id set above.
        no.setMessageId(message.getMessage_id());
        boolean captureError = UrlAppLaunchHelper.getInstance().launchAnyUrl(this, no,
                launch_url, url, true);

        if (!captureError) {
            // 无法通过应用打开时，按网页处理
            String mugicShareIdQueryOut = "conversation_id" + "=" + conversationId;
            ChatController.getInstance().handleWEBUrl(
                    this, message.getConversation_id(),
                    message.getCurrent_user_id(), url, mugicShareIdQueryOut, false, no);
        }
    }

    /**
     * The warning banner and divider are visible exactly when connect is false; the title
     * connection text is then worked out from the same flag and the tunnel state.
     */
    private void setNetWarningLayoutVisibility(boolean connect, String tunnelConnectState) {

        netWarningViewLayout.setVisibility(connect ? View.GONE : View.VISIBLE);
        netWarningLine.setVisibility(connect ? View.GONE : View.VISIBLE);

        changeTitleConnectView(connect, tunnelConnectState);
    }

    /**
     * Toggles the pinned state. Conversations whose custom key is a mail URL are pinned only in
     * the local database, followed by a list reload. All others go through the server call with
     * WBViewCallBack's default success and failure handling.
     */
    private void stickyConversation(final Conversation conversation) {
        if (ChatMessageUtils.isMxMailUrl(conversation.getCustom_key())) {
            boolean isTop = !conversation.isTop();
            ChatDatabase.getInstance(getApplication()).setConversationTop(conversation.getCurrent_user_id(), conversation.getConversation_id(), isTop);
            loadConversationList(false);
            return;
        }
        boolean isTop = !conversation.isTop();

        new ConversationService().updateStickyConversation(conversation.getConversation_id(), isTop, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object context) {
                super.success(context);
            }
        });
    }

    /**
     * On tablets the entry is always hidden. Otherwise it is hidden when no other device is online
     * and shown when one is. The icon is then chosen in this order: PC locked, pad together with
     * PC or web (the combined icon), pad alone, PC, web. For example, pad and web online and not
     * locked shows the combined icon.
     */
    private void updateLoginView() {
        if (WindowUtils.isPad(this)) {
            mRlPCLoginStatus.setVisibility(View.GONE);
            return;
        }

        int accountId = 0;
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null)
            accountId = account.getAccount_id();
        PCOnlineStatus pcOnlineStatus = getOtherLoginSideName();
        if (pcOnlineStatus == null) {
            mRlPCLoginStatus.setVisibility(View.GONE);
            return;
        } else {
            mRlPCLoginStatus.setVisibility(View.VISIBLE);
        }

        // The lock check uses the same account id as the status lookup, as a string, and takes
        // precedence over every online combination.
        if (MXCacheManager.getInstance().isPCLocked(String.valueOf(accountId))) {
            mTvPCLoginContent.setImageResource(R.drawable.icon_small_pc_locked);
            return;
        }
        if (pcOnlineStatus.isPad_online()) {
            if (pcOnlineStatus.isPc_online() || pcOnlineStatus.isWeb_online()) {
                mTvPCLoginContent.setImageResource(R.drawable.mx_toobar_more_login_icon);
            } else {
                mTvPCLoginContent.setImageResource(R.drawable.mx_toobar_pad_login_icon);
            }return;
        }
        if (pcOnlineStatus.isPc_online()) {
            mTvPCLoginContent.setImageResource(R.drawable.mx_toobar_pc_login_icon);
            return;
        }
        if (pcOnlineStatus.isWeb_online()) {
            mTvPCLoginContent.setImageResource(R.drawable.mx_toobar_web_login_icon);
            return;
        } else {
            mRlPCLoginStatus.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the shared MessageCache; onResume calls this on every resume except after returning
     * from the secret chat list.
     */
    public void clearConversationCache() {

        MessageCache.getInstance().clear();
    }

    /**
     * Runs on a pool thread. Secret chats are always dropped. A group chat created by the current
     * user stays only while that user is still in the group, while a group created by someone else
     * and every one-to-one chat stay. For example, a group the user created and then left is
     * hidden, but one they joined and left is still listed. The result is sorted by Conversation's
     * natural order before being handed to the main thread.
     */
    protected void doLoadConversationList(final boolean setSelection) {
        final List<Conversation> displayList = new ArrayList<>();
        // 加载所有会话
        List<Conversation> list = chatManager.queryConversationList(this);

        if (list != null && list.size() > 0) {

            for (Conversation conversation : list) {
                // 过滤掉密信；多人会话若满足条件则只在当前用户仍在群聊中时显示
                if (!conversation.isSecretChat()) {
                    if (conversation.isMultiUser()) {

                        if (ConversationMessageHelper.getInstance().isCreator(conversation, conversation.getCurrent_user_id())) {
                            if (conversation.isCurrentUserInGroupChat()) {
                                displayList.add(conversation);
                            }
                        } else {
                            displayList.add(conversation);
                        }
                    } else {
                        displayList.add(conversation);
                    }
                }
            }
        }

        // 本地实现排序
        if (!displayList.isEmpty()) {
            // Collections.sort uses Conversation's own compareTo, so the list order shown is
            // whatever that comparison defines.
            Collections.sort(displayList);
            // Without a current identity a non-empty result is dropped and the displayed list
            // stays as it was, while an empty result below still clears the display.
            if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
                return;
            }

            // The filtered copy replaces the adapter's list only inside this main-thread runnable,
            // so the adapter never sees a half-filled list.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    displayConversationList.clear();
                    displayConversationList.addAll(displayList);

                    adapter.notifyDataSetChanged();

                    onLoad(setSelection);
                }
            });
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    displayConversationList.clear();
                    adapter.notifyDataSetChanged();

                    onLoad(setSelection);
                }
            });
        }

    }

    /**
     * Runs the same request-code handling as a real activity result, for callers that collect the
     * result themselves.
     */
    public void fakeOnActivityResult(int requestCode, int resultCode, Intent intent) {
        onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Before onCreate creates the adapter this returns a new, unstored adapter over the same list;
     * afterwards it returns the shared one.
     */
    public ConversationListAdapter2 getChatListAdapter() {

        if (adapter == null) {
            return new ConversationListAdapter2(this, displayConversationList);
        } else {
            return adapter;
        }
    }

    /**
     * 获取会话名称标题
     */
    protected String getConversationName(Conversation conversation, View itemView) {
        // For group chats the remark wins over the name, and the member count appended is the
        // number of comma-separated interlocutor ids; "11,12,13" gives 3. A group with no title
        // gets the generic group label plus the count. One-to-one chats reuse the name text
        // already bound in the row view, so itemView must be a conversation row.
        if (conversation.isMultiUser()) {

            String title;
            if (!TextUtils.isEmpty(conversation.getConversation_remark())) {
                title = conversation.getConversation_remark();
            } else {
                title = conversation.getConversation_name();
            }

            if (title != null) {
                return title + String.format(getString(R.string.mx_conversation_multi_title_detail), conversation.getInterlocutor_user_ids().split(",").length);
            }

            return getString(R.string.mx_conversation_multi_title_label) + String.format(getString(R.string.mx_conversation_multi_title_detail), conversation.getInterlocutor_user_ids().split(",").length);

        } else {
            return ((TextView) itemView.findViewById(R.id.conversation_name)).getText().toString();
        }
    }

    protected View getHeaderView() {
        return chatManager.getHeaderView();
    }

    /**
     * Runs this activity's onPause directly, which clears its registration with chatManager and
     * the network-switch listener.
     */
    public void goneOnScreen() {
        onPause();
    }

    /**
     * Returns whatever the chat manager's back listener decides, or false when none is set.
     * onKeyDown returns this value for the back key without calling super.
     */
    protected boolean handleBack() {

        ChatManager.HomeScreenBackListener backListener = chatManager.getBackListener();

        if (backListener != null) {
            return backListener.onBack(this);
        }

        return false;
    }

    /**
     * Disables registration as the chat activity before running onResume, so the resume refresh
     * work happens while the chat manager is left alone.
     */
    public void invisibleOnScreen() {
        needSetActivity = false;
        onResume();
    }

    /**
     * Opens the app behind an app-message conversation, reading the last message text as a JSON
     * object. With device_parameters it uses the mobile entry, preferring app_url over url, and
     * opens it as a web page with scenario 1000 and the message's custom field as the query. No
     * mobile entry gives a toast and an empty URL does nothing. Without device_parameters it
     * launches the platform app id resolved from the conversation's ocu id, with the custom field
     * as the query.
     */
    protected void launchAppById(Conversation conversation) {

        String platformAppId = new ConversationService().getLaunchAppId(MXChatActivity.this, conversation.getOcu_id(), conversation.getCurrent_user_id());

        JSONObject jsonObject = JSON.parseObject(conversation.getLast_msg_text());
        if (jsonObject.containsKey("device_parameters")) {
            LinkOpenDevicesParams params = JSON.parseObject(jsonObject.getJSONObject("device_parameters").toJSONString(), LinkOpenDevicesParams.class);
            LinkOpenDeviceType linkOpenDeviceType = params.getMobile();
            if (linkOpenDeviceType == null) {
                WBSysUtils.shortToast(MXChatActivity.this, R.string.mx_link_open_devices_unspupport);
                return;
            }
            String url = null;
            if (!TextUtils.isEmpty(linkOpenDeviceType.getApp_url())) {
                url = linkOpenDeviceType.getApp_url();
            } else if (!TextUtils.isEmpty(linkOpenDeviceType.getUrl())) {
                url = linkOpenDeviceType.getUrl();
            }
            if (TextUtils.isEmpty(url))
                return;

            String mugicShareIdQuery = jsonObject.getString("custom");
            NativeOperation no = new NativeOperation();
            no.setScenarioId(1000);
            ChatController.getInstance().launchWebByUrl(MXChatActivity.this, url, conversation.getOcu_id(), mugicShareIdQuery, false, no);
        } else {
            String query = jsonObject.getString("custom");
            MXAppInfo mxAppInfo = new MXAppInfo();
            mxAppInfo.setAppID(platformAppId);
            MXAPI.getInstance(MXChatActivity.this).launchAppInfo(mxAppInfo, query, null);
        }
    }

    /**
     * Only submits the work to the global thread pool; callers return at once and the list changes
     * later on the main thread.
     */
    protected void loadConversationList(final boolean setSelection) {

        ThreadPoolManager.getGlobalThreadPool().execute(() -> doLoadConversationList(setSelection));
    }

    /**
     * A result with no intent is ignored for every request code, including the code-0 branch
     * below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent == null) {
            return;
        }

        switch (requestCode) {
            // A single chat is opened when one person was picked, or when two were picked and one
            // of them is the current identity, which is then removed from the result. Departments
            // must also be empty. For example, picking yourself and one colleague opens a
            // one-to-one chat, while two colleagues or any department creates a group on the
            // server.
            case REQUEST_CODE_NEW_CONVERSATION: {
                Intent conversationIntent = new Intent(this, ConversationActivity.class);
                ContactsResult result = (ContactsResult) intent.getSerializableExtra(
                        "result_for_choice");
                String conversationName = intent.getStringExtra("conversation_name");
                String sceneTemplateId = intent.getStringExtra("conv_scene_template_id");
                int personCount = result.getPersonResult().size();
                // 只选了一人，或选了两人且其中一人是自己时，按单人会话处理
                boolean singleChat = personCount == 1;
                if (personCount == 2) {
                    List<WBPersonPO> personList = result.getPersonResult();

                    // Only the first two entries are checked, and ids are compared as primitives
                    // with ==.
                    if (personList.get(0).getId() == (currentUserInfo.getCurrentIdentity().getId())) {
                        result.getPersonResult().remove(0);
                        singleChat = true;
                    } else if (personList.get(1).getId() == (currentUserInfo.getCurrentIdentity().getId())) {
                        result.getPersonResult().remove(1);
                        singleChat = true;
                    }
                }
                // Finds the existing one-to-one conversation in the database. If there is none it
                // builds an unsaved draft conversation in memory and opens it without unread
                // handling.
                if (singleChat && (result.getDepartmentResult() == null || result.getDepartmentResult().isEmpty())) {
                    WBPersonPO person = result.getPersonResult().get(0);
                    Conversation conversation = ChatDatabase.getInstance(this).queryConversationByGraph(person.getId(), currentUserInfo.getCurrentIdentity().getId(), null, false);
                    if (conversation == null) {
                        // need create.
                        conversation = new Conversation();
                        conversation.setMulti_user("false");
                        conversation.setInterlocutor_user_ids(String.valueOf(person.getId()));
                        conversation.setCreator_id(currentUserInfo.getCurrentIdentity().getId());
                        conversation.setTop_at("");
                        conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                        conversation.setDraft("true");
                        conversation.setCurrent_user_id(currentUserInfo.getCurrentIdentity().getId());
                        // The new draft's id is set from its own hashCode, computed after its
                        // fields are filled in.
                        conversation.setConversation_id(conversation.hashCode());

                        conversationIntent.putExtra("conversation_object", conversation);
                    } else {
                        conversationIntent.putExtra("conversation_object", conversation);
                        WBSysUtils.handleUnreadMessage(this, conversation, conversationIntent);
                    }

                    startActivity(conversationIntent);

                    break;
                }

                // Only the group-creation path needs the network; the single-chat path above works
                // offline.
                if (!WBSysUtils.isNetworkConnected(this)) {
                    WBSysUtils.toast(this,
                                getString(R.string.mx_toast_network_unavaliable_pls_try_later),
                                Toast.LENGTH_SHORT);
                    return;
                }

                String uids = result.getUseridSB().toString();
                String dids = result.getDeptidSB().toString();
                // The progress bar is shown before the request and hidden in every callback
                // outcome, failure, success and null result alike.
                firstloading.setVisibility(View.VISIBLE);
                new ConversationService().createConversation(null, uids, dids, conversationName, sceneTemplateId,new WBViewCallBack(this) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        firstloading.setVisibility(View.GONE);
                    }

                    @Override
                    public void success(Object context) {
                        super.success(context);

                        // A success with no data is treated as a failed creation and gets the
                        // creation-failed toast.
                        if (context != null) {
                            firstloading.setVisibility(View.GONE);
                            // Marking the settings dirty makes the next onResume reload the list
                            // once and then clear the mark.
                            ChatSettings.getInstance().markDirty();
                            Conversation conversation = (Conversation) context;
                            // Group avatar generation and the chat list refresh for the new group
                            // run on the pool, and the conversation is opened immediately without
                            // waiting for them.
                            ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                                MXLog.log("glide", "[GroupAvatarGenerator] createNewMultiConversationWithGraph，generate for new conversation, convId={}",  conversation.getConversation_id());

                                GroupAvatarRefreshCoordinator.generateAvatarImmediately(MXChatActivity.this,conversation);

                                GroupAvatarRefreshCoordinator.refreshChatListFor(MXChatActivity.this,conversation);
                            });

                            conversationIntent.putExtra("conversation_object", conversation);
                            startActivity(conversationIntent);

                        } else {
                            firstloading.setVisibility(View.GONE);
                            WBSysUtils.toast(MXChatActivity.this,
                                        getString(R.string.mx_toast_conversation_creat_fail),
                                        Toast.LENGTH_SHORT);
                        }

                    }
                });
                break;
            }
            // Uses only the first chosen person. An existing secret chat with that person is
            // reopened, and its secret message state is created first. Otherwise a new one is
            // created on the server and opened from the success callback. The failure callback
            // adds nothing to WBViewCallBack's default handling.
            case REQUEST_CODE_NEW_SECRET_CONVERSATION: {
                ContactsResult result = (ContactsResult) intent.getSerializableExtra(
                        "result_for_choice");
                List<WBPersonPO> lWBPersonPO = result.getPersonResult();
                final WBPersonPO chatPerson = lWBPersonPO.get(0);
                // 如果以前已经有此用户的密聊，直接跳转；
                // 如果没有，就创建一个
                int exitConversationId = checkExitConversation(chatPerson.getId());
                if (exitConversationId != -1) {
                    UserAccount current_user = MXCacheManager.getInstance().getCurrentUser();
                    // The id is looked up again and loaded for the current identity; a missing row
                    // means nothing is opened.
                    Conversation conversation = ChatDatabase.getInstance(this).getConversation(checkExitConversation(chatPerson.getId()), current_user.getCurrentIdentity().getId());
                    if (conversation == null) return;//error state
                    ChatController.getInstance().createSecretConversationMessage(this, conversation);
                    Intent conversationIntent = new Intent();
                    conversationIntent.putExtra("mxkit_from_secret_chat", true);
                    conversationIntent.setClass(this, ConversationSecretActivity.class);
                    conversationIntent.putExtra("conversation_object", conversation);

                    WBSysUtils.handleUnreadMessage(this, conversation, conversationIntent);

                    startActivity(conversationIntent);
                } else {
                    // 创建
                    new ConversationService().createSecretConversation(this, String.valueOf(chatPerson.getId()),new WBViewCallBack(this) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object data) {
                            super.success(data);
                            Conversation new_conversation = (Conversation) data;
                            ChatController.getInstance().createSecretConversationMessage(context, new_conversation);
                            Intent conversationIntent = new Intent(
                                    MXChatActivity.this,
                                    ConversationSecretActivity.class);
                            WBSysUtils.handleUnreadMessage(MXChatActivity.this, new_conversation, conversationIntent);
                            conversationIntent.putExtra("mxkit_from_secret_chat", true);
                            conversationIntent.putExtra("conversation_object", new_conversation);
                            startActivity(conversationIntent);
                        }
                    });
                }

                break;
            }
            // Only sets the flag; onResume runs next and skips clearing the message cache because
            // of it.
            case REQUEST_CODE_NEW_SECRET_CHAT: {
                // 从密聊列表返回
                isBackFromSecretChat = true;

                break;
            }
            // Result code 0 here is the request code. It marks the settings for a pending refresh
            // and stores the circle unread mark under the current identity's id, which assumes a
            // current user is cached.
            case 0:
                ChatSettings.getInstance().markPendingRefresh();
                MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the screen in a fixed order: EventBus, chat manager registration, layout and header,
     * handler, network banner, search and secret entry, list and listeners, broadcast receiver,
     * first load. The first load must come after mHandler exists, because doLoadConversationList
     * posts its results through it.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setNavigationBarColor(this, R.color.mx_white);

        // Registered before any subscriber event can matter; onDestroy unregisters only if still
        // registered.
        EventBus.getDefault().register(this);

        // Registers the activity before the chatManager field is set; both calls go through
        // MXUIEngine's same chat manager.
        MXUIEngine.getInstance().getChatManager().setHardcodeChatActivity(this);

        chatManager = MXUIEngine.getInstance().getChatManager();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.mx_tab_chat, null);
        setContentView(view);
        headerContainer = (RelativeLayout) view.findViewById(R.id.view_header);
        permissionRequest = new PermissionRequest(this);

        // A custom header view may still be attached to another parent from an earlier screen. It
        // is removed from that parent first, because adding a View that already has a parent
        // throws IllegalStateException.
        if (getHeaderView() != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (getHeaderView().getParent() != null)
                ((ViewGroup) getHeaderView().getParent()).removeView(getHeaderView());
            headerContainer.addView(getHeaderView(), params);
        } else {
            // Without a custom header, tapping the header area scrolls the list to the top.
            headerContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }

        mHandler = new Handler(getMainLooper());

        nodata = view.findViewById(R.id.nodata);
        firstloading = view.findViewById(R.id.firstloading);
        netWarningViewLayout = view.findViewById(R.id.nwview);
        netWarningLine = view.findViewById(R.id.view_net_state);

        // The banner starts from the current connectivity with no tunnel state. Under a VPN with a
        // connection that is not AVAILABLE the title therefore starts as connecting until a tunnel
        // event arrives.
        boolean netCon = WBSysUtils.isNetworkConnected(this);
        MXLog.log("mxalive", "[MXChatActivity][onCreate] network true, changeTitleConnectView");
        setNetWarningLayoutVisibility(netCon, null);

        mRlPCLoginStatus = view.findViewById(R.id.rv_pc);
        mTvPCLoginContent = (ImageView) findViewById(R.id.img_pc);

        // Seeding the network id here keeps the first onResume from treating the initial identity
        // as a network switch.
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null)
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();

        search_btn = view.findViewById(R.id.search_btn);
        mChatToolbarView = view.findViewById(R.id.chat_toolbar_view);
        // Opens the global search over a fixed set of result types, limited to 3 results per type.
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MXChatActivity.this, CommonSearchActivity.class);
                ArrayList<String> searchTypes = new ArrayList<>();
                searchTypes.add("contacts");
                searchTypes.add("historyMsg");
                searchTypes.add("group");
                searchTypes.add("app");
                searchTypes.add("subOcu");
                searchTypes.add("unsubOcu");
                searchTypes.add("ocu");
                searchTypes.add("mx_search_global_info");
                i.putStringArrayListExtra("search_types", searchTypes);
                CommonSearchEngine.getInstance().setShowResultNum(3);
                startActivity(i);
            }
        });

        // When the header provides its own search entry this preference hides the inline search
        // button.
        if (PreferenceHelper.getBoolean(this,
                "mx_tab_search_show_header", false)) {
            search_btn.setVisibility(View.GONE);
        } else {
            search_btn.setVisibility(View.VISIBLE);
        }

        // 设置搜索的点击监听
        chatManager.setSearchClickListener(new ChatManager.OnSearchClickListener() {

            @Override
            public void onSearchClick() {
                if (MXKit.getInstance().isReactWindowShow())
                    return;

                CommonSearchTabShowActivity.launch(MXChatActivity.this);


            }
        });

        // Looks up password protection for the current login name, which may be null when no user
        // is available. When protection is on and the chat manager has a chat activity to host the
        // prompt, the secret chat list opens only after a successful check in cancel-only mode.
        // The list is opened for a result so onActivityResult can flag the return.
        chatManager.setOnSecretClickListener(new ChatManager.OnSecretClickListener() {
            @Override
            public void onChatHeaderSecretClick() {
                if (MXKit.getInstance().isReactWindowShow())
                    return;

                String loginName = null;
                MXCurrentUser user = MXAPI.getInstance(MXChatActivity.this).currentUser();
                if (user != null) {
                    loginName = user.getLoginName();
                }

                // 密聊是否需要密码保护
                boolean secretNeedPsd = MXSharePreferenceEngine.isOpenSecretPasswordProtection(MXChatActivity.this, loginName);
                if (secretNeedPsd && chatManager.getChatActivity() != null) {
                    // A failed or cancelled check does nothing, so the user simply stays on this
                    // list.
                    PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(chatManager.getChatActivity(), loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(MXChatActivity.this, MXSecretChatActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_NEW_SECRET_CHAT);
                        }
                    });
                } else {
                    Intent intent = new Intent(MXChatActivity.this, MXSecretChatActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_NEW_SECRET_CHAT);
                }
            }
        });

        // 会话列表
        xlist = view.findViewById(R.id.lv_mx_tab_chat);
        // Paging is off (pull-load disabled and no more data), so onLoadMore stays empty.
        xlist.setOverScrollMode(View.OVER_SCROLL_NEVER);
        xlist.setPullLoadEnable(false);
        xlist.setHasMore(false);
        // Pull-to-refresh is offered only when a refresh listener exists, because onLoadFinish
        // calls that listener unconditionally.
        if (chatManager.getOnChatListRefreshListener() == null) {
            xlist.setPullRefreshEnable(false);
        }else {
            xlist.setPullRefreshEnable(true);
        }
        flOcuLayout = findViewById(R.id.fl_ocu);


        // The adapter holds displayConversationList itself, which is why loads clear and refill
        // that list instead of assigning a new one.
        adapter = new ConversationListAdapter2(this, displayConversationList);
        adapter.setHighlight(false);
        xlist.stopRefresh();
        xlist.setAdapter(adapter);
        xlist.setXListViewListener(this);
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The row id is used as the index into displayConversationList; an id equal to the
            // list size points past the data and is ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) click Start");

                if (displayConversationList == null)
                    return;
                if ((int) id == displayConversationList.size())
                    return;
                Conversation conversation = displayConversationList.get((int) id);
                if (conversation == null) {
                    MXLog.log("mxdebug", "[MXChatActivity][handleIntentData]conversation is null !!");
                    return;
                }

                // 3秒后对比当前conversation与DB中的最后一条消息，不一致则更新
                Timer sender = new Timer(true);

                // Three seconds after a click, a daemon Timer compares the database's last message
                // for this conversation with the one held in memory. When the ids differ it writes
                // the database message into the conversation row and into the in-memory object.
                // Each click starts its own Timer.
                sender.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
                            ConversationMessage dbConversation = ChatDatabase.getInstance(MXChatActivity.this).getLastMessage(conversation.getConversation_id(), currentUserInfo.getCurrentIdentity().getId());
                            if (dbConversation != null) {
                                if (dbConversation.getMessage_id() != conversation.getLast_msg_id()) {
                                    ChatDatabase.getInstance(MXChatActivity.this)
                                            .updateConversationLastMessage(dbConversation, conversation.getConversation_id(),
                                                    currentUserInfo.getCurrentIdentity().getId());

                                    conversation.updateLastMessage(dbConversation);
                                }
                            }
                        }
                    }
                }, 3 * 1000);

                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) check message type");

                // Dispatch order: catalog entries open the catalog screen, custom conversations go
                // to mail or the custom click listener, app messages from an official account
                // launch the app, and everything else opens a secret or normal chat.
                if ("catalog_conversation".equals(conversation.getType())) {
                    Intent intent = new Intent(MXChatActivity.this, ConversationCatalogActivity.class);
                    intent.putExtra("catalog_id", conversation.getCategory_id());
                    intent.putExtra("catalog_name", conversation.getConversation_name());
                    startActivity(intent);
                } else if ("custom_conversation".equals(conversation.getType())) {

                    String url = conversation.getCustom_key();

                    // A custom conversation with no key does nothing.
                    if (url == null || "".equals(url))
                        return;

                    if (url.startsWith("mxmail://")) {

                        if (MXFeatureEngine.getInstance(MXChatActivity.this).isMailEnable()) {

                            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                            if (account == null || account.getCurrentIdentity() == null)
                                return;
                            String appId = MXMail.getInstance().getMailAppID(MXChatActivity.this);

                            MXLog.log("mxmail", "[MXChatActivity] onItemClick mail app id is {} ", appId);

                            NativeOperation nativeOperation = new NativeOperation();

                            String androidStartUrl = "launchApp://" + appId;

                            nativeOperation.construct(androidStartUrl);

                            nativeOperation.getExtParamMap().put("authority", Uri.parse(url).getAuthority());

                            nativeOperation.setScenarioId(1007);

                            UrlAppLaunchHelper.getInstance().launchAnyUrl(MXChatActivity.this, nativeOperation, androidStartUrl, null, false);
                        } else {
                            WBSysUtils.toast(MXChatActivity.this, R.string.mx_license_content, Toast.LENGTH_SHORT);
                        }
                    } else {

                        // Any other custom key goes to the host's click listener; with no listener
                        // set the tap does nothing.
                        ChatManager.CustomConversationClickListener clickListener = MXChatActivity.this.chatManager.getCustomConversationClickListener();

                        if (clickListener != null)
                            clickListener.onClick(MXChatActivity.this, conversation.getCustom_key());
                    }
                } else if (conversation.getOcu_id() > 0 && !TextUtils.isEmpty(conversation.getLast_msg_att_catalog()) && "app_message".equals(conversation.getLast_msg_att_catalog())) {
                    // Chosen only when the conversation has an official-account id above zero and
                    // its last attachment catalog is exactly app_message.
                    launchAppById(conversation);
                } else {
                    // 如果是密聊
                    if (conversation.isSecretChat()) {
                        ChatController.getInstance().createSecretConversationMessage(MXChatActivity.this,
                                conversation);
                        Intent conversationIntent = new Intent(MXChatActivity.this,
                                ConversationSecretActivity.class);
                        conversationIntent.putExtra("mxkit_from_secret_chat", true);
                        WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, conversationIntent);
                        conversationIntent.putExtra("conversation_object", conversation);
                        // Only the secret chat launch clears activities above an existing
                        // ConversationSecretActivity in the task.
                        conversationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(conversationIntent);
                    } else {
                        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) ready to start Activity");
                        Intent intent = new Intent(MXChatActivity.this, ConversationActivity.class);
                        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) handle Unread Message start");
                        WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, intent);
                        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) handle Unread Message end");

                        // The unread badge is found by a tag equal to the conversation id and
                        // hidden on the tapped row at once, before the chat opens. The unread
                        // image is hidden too.
                        View unreadCircle = view.findViewWithTag(conversation.getConversation_id());
                        if (unreadCircle != null) {
                            unreadCircle.setVisibility(View.GONE);
                        }
                        View unreadImgView = view.findViewById(R.id.sms_unread_image);
                        if (unreadImgView != null) {
                            unreadImgView.setVisibility(View.GONE);
                        }

                        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) set view end");
                        intent.putExtra("conversation_object", conversation);

                        startActivity(intent);

                    }
                }

            }
        });

        // Long-press always consumes the event. Catalog entries and entries with a display order
        // above zero offer only delete. Other entries also offer pin or unpin depending on isTop,
        // where choice 0 deletes and choice 1 toggles the pin.
        xlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((int) id == displayConversationList.size()) {
                    return true;
                }
                final Conversation conversation = displayConversationList.get((int) id);
                if ("catalog_conversation".equals(conversation.getType())) {

                    MXDialog.Builder builder = new MXDialog.Builder(MXChatActivity.this, 2);
                    builder.setTitle(getConversationName(conversation, view));
                    builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteItemDialog(conversation);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return true;
                }
                // A positive display order marks a conversation that the pin toggle is not offered
                // for.
                boolean isStickyey = conversation.getDisplay_order() > 0 ? true : false;

                MXDialog.Builder builder = new MXDialog.Builder(MXChatActivity.this, 2);
                builder.setTitle(getConversationName(conversation, view));
                if (isStickyey) {
                    builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteItemDialog(conversation);
                            dialog.dismiss();
                        }
                    });
                } else {
                    builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation), conversation.isTop() ? getString(R.string.mx_ask_untop_conversation) : getString(R.string.mx_ask_top_conversation)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                deleteItemDialog(conversation);
                            } else {
                                stickyConversation(conversation);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                builder.fixMXDialogWidthAndShow(MXChatActivity.this, builder);
                return true;
            }

        });

        // One receiver handles all four actions and only acts on these; the network action
        // re-checks connectivity itself instead of reading extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.conversationList.refresh");
        filter.addAction("com.welbefen.action.network.status");
        filter.addAction("com.welbefen.conversation.autoenter");
        filter.addAction("com.welbefen.action.chat.toolbar.status");
        refreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 接收到刷新列表的广播
                if ("com.welbefen.action.conversationList.refresh".equals(intent.getAction())) {
                    // A refresh broadcast also re-checks the notice banner before reloading the
                    // list.
                    handleNoticeOcuInfo();
                    loadConversationList(false);
                }
                // 网络状态改变
                else if ("com.welbefen.action.network.status".equals(intent.getAction())) {
                    // On reconnect the warning is hidden, failed screenshot shares are resent and
                    // pending read marks are sent through MessageReadMarker.
                    if (WBSysUtils.isNetworkConnected(MXChatActivity.this)) {
                        MXLog.log("mxalive", "[MXChatActivity][receiver] network true, changeTitleConnectView");
                        setNetWarningLayoutVisibility(true, null);
                        checkAndReSendShotScreenMessage(context);
                        MessageReadMarker.getInstance().doMarkRead(MXChatActivity.this, false, null, false);

                    } else {
                        MXLog.log("mxalive", "[MXChatActivity][receiver] network false, changeTitleConnectView");
                        setNetWarningLayoutVisibility(false, null);
                    }
                } else if ("com.welbefen.conversation.autoenter".equals(intent.getAction())) {
                    // -999 is the no-conversation value for chat_id; message_id defaults to -1 and
                    // is used only for official-account conversations.
                    int conversationId = intent.getIntExtra("chat_id", -999);
                    int msgId = intent.getIntExtra("message_id", -1);

                    if (conversationId == -999)
                        return;

                    Conversation conversation = getConversationById(conversationId);
                    if (conversation == null) return;

                    // Routes the auto-enter request: app messages launch the app, mail
                    // conversations open the mail app as on a tap, official-account conversations
                    // open the first article of the referenced message, and anything else enters
                    // the conversation.
                    if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) launchAppById(conversation);
                    else if (!TextUtils.isEmpty(conversation.getCustom_key()) && conversation.getCustom_key().startsWith("mxmail://")) {

                        if (MXFeatureEngine.getInstance(MXChatActivity.this).isMailEnable()) {

                            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                            if (account == null || account.getCurrentIdentity() == null)
                                return;

                            NativeOperation nativeOperation = new NativeOperation();

                            String androidStartUrl = "launchApp://" + MXMail.getInstance().getMailAppID(MXChatActivity.this);

                            nativeOperation.construct(androidStartUrl);

                            nativeOperation.getExtParamMap().put("authority", Uri.parse(conversation.getCustom_key()).getAuthority());

                            nativeOperation.setScenarioId(1007);

                            UrlAppLaunchHelper.getInstance().launchAnyUrl(MXChatActivity.this, nativeOperation, "launchApp://" + MXMail.getInstance().getMailAppID(MXChatActivity.this), null, false);
                        } else {
                            WBSysUtils.toast(MXChatActivity.this, R.string.mx_license_content, Toast.LENGTH_SHORT);
                        }
                    } else if (conversation.isOCUConversation()) {
                        //提醒的ocu
                        ConversationMessage conversationMessage = ChatDatabase.getInstance(context).getLatestMessage(String.valueOf(msgId), conversation.getCurrent_user_id());
                        if (conversationMessage != null) {
                            List<ConversationMessageArticle> articleList = conversationMessage.getArticleList();
                            // A message with no articles opens nothing.
                            if (articleList == null || articleList.isEmpty()) return;
                            ConversationMessageArticle conversationMessageArticle = articleList.get(0);


                            // An article with mobile device parameters opens with scenario -1.
                            // Without them, an empty app URL opens the article URL as a web page
                            // and otherwise the app URL is tried, both with scenario 1501.
                            LinkOpenDevicesParams linkOpenDevicesParams = conversationMessageArticle.getOpenDevicesParams();
                             if(linkOpenDevicesParams!=null){
                                 LinkOpenDeviceType linkOpenDeviceType=linkOpenDevicesParams.getMobile();
                                 if(linkOpenDeviceType!=null){
                                     String launch_url=linkOpenDeviceType.getApp_url();
                                     String url=linkOpenDeviceType.getUrl();
                                     openAppUrl(launch_url, url, conversationId, conversationMessageArticle, conversationMessage, -1);
                                 }
                             }else if (conversationMessageArticle.getApp_url() == null || "".equals(conversationMessageArticle.getApp_url())) {
                                 String mugicShareIdQueryOut = "conversation_id" + "=" + conversationId;
                                 ChatController.getInstance().handleWEBUrl(MXChatActivity.this, conversationMessage.getConversation_id(),
                                         conversationMessage.getCurrent_user_id(), conversationMessageArticle.getUrl(), mugicShareIdQueryOut, false, new NativeOperation(1501));
                             } else
                                 openAppUrl(conversationMessageArticle.getApp_url(), conversationMessageArticle.getUrl(), conversationId, conversationMessageArticle, conversationMessage, 1501);
                         }
                     } else if (!MXSharePreferenceEngine.isPopupShowed(getApplicationContext())) {
                         // 弹窗未显示时自动进入会话
                         mHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 // Entry is posted to the main handler, so it runs after this
                                 // broadcast has been handled, and only while the popup flag is
                                 // unset.
                                 autoEnterConversation(MXChatActivity.this, conversationId);
                             }
                         });
                     }
                }
                else if ("com.welbefen.action.chat.toolbar.status".equals(intent.getAction())) {
                    // Missing extras default to type 0 and status false before the toolbar view is
                    // updated.
                    int toolbarType = intent.getIntExtra("intent_key_toolbar_type", 0);
                    boolean toolbarStatus = intent.getBooleanExtra("intent_key_toolbar_status", false);
                    if (mChatToolbarView != null) {
                        mChatToolbarView.updateView(toolbarType, toolbarStatus);
                    }
                }
            }
        };
        // Passing the kit's signature permission as the broadcast permission means only senders
        // holding that permission are delivered to this receiver.
        registerReceiver(refreshBroadcastReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);

        // 加载会话列表
        loadConversationList(false);

        // Every scroll records the first visible row and re-arms isUnreadScroll, which
        // scrollToFirstUnread relies on to step through unread rows.
        xlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MXChatActivity.this.firstVisibleItem = firstVisibleItem;
                isUnreadScroll = true;
            }

        });

        // Resends failed screenshot shares once at creation when online; later reconnects resend
        // from the network broadcast.
        if (WBSysUtils.isNetworkConnected(this)) {
            ChatController.getInstance().checkAndReSendFailScreenShotMessage(this);
        }

        // The other-devices entry is blocked offline with a toast; online it opens the device
        // login status screen with a bottom-to-top animation.
        mRlPCLoginStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WBSysUtils.isNetworkConnected(MXChatActivity.this)) {
                    WBSysUtils.toast(MXChatActivity.this, R.string.mx_label_network_not_avaliable, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(MXChatActivity.this, DeviceLoginStatusActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                intent.putExtra("mxkit_pc_login_status", true);

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; EventBus is unregistered only when still
        // registered.
        unregisterReceiver(refreshBroadcastReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // The back key is handled entirely by handleBack, and super.onKeyDown is not
                // called for it.
                return handleBack();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread from the load runnables. The placeholder shows exactly when the
     * displayed list is empty. Scrolling and the unread dispatch are posted again, so they run
     * after the current runnable and its adapter update.
     */
    protected void onLoad(boolean setSelection) {

        if (displayConversationList != null && displayConversationList.size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }

        final boolean setSelectionFinal = setSelection;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a network switch asks for the jump to the top; other reloads keep the
                // scroll position.
                if (setSelectionFinal) {
                    xlist.setSelection(0);
                }
                handleTotalUnreadCount();
            }
        });

    }

    /**
     * Never reached while pull-load stays disabled as set in onCreate.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Delivered on the main thread; both the PC lock action and the device online action refresh
     * the other-devices entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPCLockStatus(MXEvent mxEvent) {
        if ("sync_pc_lock_status".equals(mxEvent.getAction()) || "sync_devices_online_status".equals(mxEvent.getAction())) {
            updateLoginView();
        }
    }

    /**
     * Undoes the onResume registrations, so chat-manager callbacks and network switches reach this
     * activity only while it is resumed.
     */
    @Override
    protected void onPause() {

        if (chatManager != null) {
            chatManager.clearChatActivity();
            chatManager.clearHardcodeChatActivity();
            chatManager.setNetworkSwitchListener(null);
        }

        super.onPause();

    }

    /**
     * Does not reload conversations itself. Offline it just ends the refresh; online it keeps
     * pull-to-refresh on, jumps to the top and ends the refresh, and either way the refresh
     * listener is called.
     */
    @Override
    public void onRefresh() {
        if (!WBSysUtils.isNetworkConnected(MXChatActivity.this)) {
            onLoadFinish();
            return;
        }
        xlist.setPullRefreshEnable(true);// 刷新完成可以继续拉刷新
        xlist.setSelection(0);

        onLoadFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新设置header，因为可能更换头部
        if (getHeaderView() != null) {
            // The chat manager may swap its header while this screen is away, so the header is
            // re-attached and the sync listener reinstalled on every resume.
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (getHeaderView().getParent() != null)
                ((ViewGroup) getHeaderView().getParent()).removeView(getHeaderView());
            headerContainer.addView(getHeaderView(), params);
            // 根据同步状态更改header的控件显示（同步信息和原来的标题）
            changeHeadBySyncStatus();
        }

        // The status bar mode flag is true when the theme's group-1 color is not white. It is
        // applied to the hosting parent activity too when this runs embedded in one.
        int color = ThemeUtils.getThemeGroupColorInteger(this, "group-1");

        if (getParent() != null) {
            MXStatusBarUtils.setStatusBarMode(getParent(), color != Color.WHITE);
        }

        MXStatusBarUtils.setStatusBarMode(this, !(color == Color.WHITE));

        // Returning from the secret chat list keeps the cache; every other resume clears it.
        if (!isBackFromSecretChat) {

            // 清空缓存
            clearConversationCache();
        }

        if (chatManager != null) {
            if (needSetActivity) {
                chatManager.setChatActivity(this);
                chatManager.setHardcodeChatActivity(this);
            }
            // A new network-switch listener is installed on each resume and removed in onPause,
            // regardless of needSetActivity.
            chatManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {

                @Override
                public void switchNetwork(int newNetworkId) {
                    netWorkChange(newNetworkId);
                }
            });

        }

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        // Detects a network switch that happened while this screen was paused, since the listener
        // was not installed then.
        if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()) {
            netWorkChange(currentNetId);
        }

        // The desktop lock state is requested through NetRequestExecutor on every resume, so the
        // PC lock status is read again each time the screen returns.
        NetRequestExecutor.getInstance().addTask(()->{
            new ConversationService().loadDesktopLockState();
        });

        handleNoticeOcuInfo();

        // Consumes the dirty mark set after group creation or elsewhere: one background reload,
        // then the mark is cleared.
        if (ChatSettings.getInstance().isDirty()) {
            loadConversationList(false);
            ChatSettings.getInstance().clearDirty();
        }

        // A chat_id extra on the launching intent asks this screen to open that conversation on
        // resume; -999 means none.
        int conversationPriority = getIntent().getIntExtra("chat_id", -999);

        if (conversationPriority != -999) {
            final int conversationId = conversationPriority;

            Conversation conversation = getConversationById(conversationId);
            if (conversation == null) return;

            // App-message conversations launch their app directly; others are entered from a
            // posted runnable so the entry runs after this resume completes.
            if (MXUIEngine.getInstance().getChatManager().isAppMessage(this, conversation)) launchAppById(conversation);
            else
                // 由于无法确认autoEnterConversation是否在onResume执行前执行，在这里进行post处理
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        autoEnterConversation(MXChatActivity.this, conversationId);
                    }
                });

            // Removing the extra stops later resumes of the same intent from opening the
            // conversation again.
            getIntent().removeExtra("chat_id");
        }
    }

    /**
     * Asks for storage and phone-state permissions on every start. It skips the request when the
     * privacy-dialog key exists and IM is disabled, or when there is no storage permission name to
     * ask for. The three callbacks do nothing, so the result does not affect this screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(PreferenceHelper.contains(this,"client_privacy_dialog_show")
        && !MXFeatureEngine.getInstance(this).isIMEnable()){
            return;
        }
        String writeRequestCode = PermissionRequest.getWriteExternalStoragePermission();
        if (writeRequestCode == null) return;
        permissionRequest.requestPermissions(new String[]{writeRequestCode, Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {
            }
        });
    }

    /**
     * The event's message carries the tunnel state string that changeTitleConnectView compares,
     * and connectivity is checked again for the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTunnelConnectEvent(MXEvent mxEvent) {

        if ("action_tunnel_connect_state".equals(mxEvent.getAction())) {

            String tunnelConnectState = mxEvent.getMessage();
            MXLog.log("mxalive", "[MXChatActivity][onTunnelConnectEvent] is tunnel connect state action and message {} ", tunnelConnectState);
            boolean netCon = WBSysUtils.isNetworkConnected(this);

            setNetWarningLayoutVisibility(netCon, tunnelConnectState);
        }
    }

    /**
     * Jumps to the next unread row below the first visible one. With unread rows at [2, 5, 9],
     * first visible 3 and isUnreadScroll true, it scrolls to 5 with a -10 offset and clears the
     * flag. A second call with no scroll in between goes back to 2. With first visible 9, no
     * unread row lies below, so the last loop pass scrolls to the top. No unread rows also scrolls
     * to the top.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToFirstUnread() {
        synchronized (displayConversationList) {

            unReadConversationPosition.clear();
            for (int i = 0; i < displayConversationList.size(); i++) {
                if (displayConversationList.get(i).getUnread_messages_count() != 0) {
                    unReadConversationPosition.add(i);
                }
            }
            if (!unReadConversationPosition.isEmpty()) {
                for (int i = 0; i < unReadConversationPosition.size(); i++) {
                    if (!isUnreadScroll){
                        xlist.smoothScrollToPositionFromTop(unReadConversationPosition.get(0), 0);
                        break;
                    }
                    if (unReadConversationPosition.get(i) > firstVisibleItem) {

                        isUnreadScroll = false;
                        xlist.smoothScrollToPositionFromTop(unReadConversationPosition.get(i), -10);
                        break;
                    } else if (i == unReadConversationPosition.size() - 1) {
                        xlist.smoothScrollToPositionFromTop(0, 0);
                    }
                }
            } else {
                xlist.smoothScrollToPositionFromTop(0, 0);
            }

        }
    }

    /**
     * Posted to the main handler; before onCreate creates the handler the call does nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToTop()
    {
        // 在主线程中滚动到顶部
        if (mHandler != null) mHandler.post(new Runnable() {

            @Override
            public void run()
            {
                xlist.smoothScrollToPositionFromTop(0, 0);
            }
        });
    }

    /**
     * Bound to the thread that constructs the activity. Each message builds a new permission popup
     * with the storage and phone-state explanation and shows it at the top of the header
     * container.
     */
    @SuppressLint("HandlerLeak")
    private final Handler permissionHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String toastString;
            toastString = getString(R.string.mx_permission_message_storage_phone_state);
            PopupWindow permissionPopUpWindow = new PermissionPopUpWindow(MXChatActivity.this, toastString);
            if (!permissionPopUpWindow.isShowing()) {
                permissionPopUpWindow.showAtLocation(headerContainer, Gravity.TOP, 0, 0);
            }
        }
    };
}
