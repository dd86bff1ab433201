/*
 * Serves the chat UI. It answers per-account policy questions from the client settings and network
 * preferences that MXCacheManager caches. It builds local system, plugin, share-link and
 * custom-conversation records, writes them through ChatDatabase, and then usually marks
 * ChatSettings dirty and has ChatController refresh the chat list. queryConversationList merges
 * the conversations of one app-view category into a single entry and fills orgConversationList and
 * conversationCatalogMap, which getCatalogConversations reads later. Opening a conversation
 * launches an app, launches the mail app, or starts the conversation screen on the main thread.
 * The call-message path sets mConversation before sendChatVideoMessage reads it, and most other
 * members are listener and view slots.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.LocationInfo;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXMessage;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

import unnamed.NameUtils;
import unnamed.ChatSettings;
import unnamed.SearchProviderManager;
import unnamed.ConversationService;
import unnamed.ConversationMessageSender;
import unnamed.DateUtils2;
import unnamed.ConfigManager;
import unnamed.MessageCache;
import unnamed.HttpLogger;
import unnamed.ChatDatabase;
import unnamed.PreferenceHelper;
import unnamed.UploadChunker;

public class ChatManager {
    public static final String ACTION_REFRESH_CHAT_LIST = "com.welbefen.action.conversationList.refresh";
    /**
     * Chat plugins keyed by their getKey value. Adding a plugin whose key is already present
     * replaces the earlier one, and getChatPlugins hands out this same map rather than a copy.
     */
    private Map<String, MXChatPlugin> mChatPlugins = new HashMap<String, MXChatPlugin>();
    private IConversationSender conversationSender;
    private ChatStatesChangeListener statesChangeListener;
    private ChatMessageValidateListener chatMessageValidateListener;
    /**
     * Host activity set from outside. startNewChat prefers it, reading it through MXUIEngine's
     * chat manager, over both mChatActivity and the activity passed in. It is cleared only by
     * clearHardcodeChatActivity.
     */
    private MXChatActivity hardcodeChatActivity;
    /**
     * Unmerged conversation list from the last queryConversationList run. getOrgConversationList
     * falls back to it only when there is no current user or identity.
     */
    private List<Conversation> orgConversationList = new ArrayList<Conversation>();// 缓存原始的会话列表
    /**
     * Maps a category id to every conversation filed under a still-cached app view. It is rebuilt
     * from scratch on each queryConversationList and read by getCatalogConversations.
     */
    private Map<String, List<Conversation>> conversationCatalogMap = new HashMap<String, List<Conversation>>();
    /**
     * Reply drafts stored as strings under an int key. addReplyDraft writes them and getReplyDraft
     * reads them, yielding null for a key that was never stored.
     */
    private Map<Integer, String> replyDetailDraftMap = new HashMap<Integer, String>();
    private String locationMessageId = null;
    private boolean isHideHeaderRightButton = false;
    /**
     * Veto listeners that isNotifyMessageValidToDisplay consults in insertion order.
     * addNotifyMessageArriveListener does not check for duplicates.
     */
    private List<OnNotifyMessageArriveListener> OnNotifyMessageArriveListenerList = new ArrayList<OnNotifyMessageArriveListener>();
    private boolean bottomContainsCircleTag = false;
    /**
     * Unread-count receivers. addChatItemNotifierListener keeps the entries unique by equals, and
     * notifyChatItem pushes the same count to each one.
     */
    private List<ChatItemNotifier> chatItemNotifierListeners = new ArrayList<ChatItemNotifier>();
    private OnChatPluginFunctionListener onChatPluginFunctionListener;
    /**
     * The conversation a caller reports as open. This class only stores and returns it and never
     * derives it.
     */
    private Conversation currentOpenConversation;
    private OnMailUnreadCountChangedListener mMailUnreadCountChangedListener;
    private CustomConversationClickListener onCustomConversationClickListener;
    private OnChatFinishListener onChatFinishListener;
    private OnChatListRefreshListener onChatListRefreshListener;
    private OnMessageLongClickListener onMessageLongClickListener;
    private OnUpdateAvatarListener onUpdateAvatarListener;
    private OnHeaderDisplayListener onHeaderDisplayListener;
    private OnHistoryMessageSyncListener historyMessageSyncListener;
    private LocationMapAdapterLisener locationMapAdapterLisener;
    /**
     * Last-read message id per conversation id string, held in memory only, with an initial
     * capacity of 32. getConversationLastMessageId answers -1 for a conversation that has no saved
     * entry.
     */
    private Map<String, Integer> conversationLastReadMessageIdMap = new HashMap<String, Integer>(32);
    private LocationMessageAdapter locationMessageAdapter;
    private ShareListener shareListener;
    private OnArticleMessageClickLstener onArticleMessageClickLstener;
    private OnArbitrarilySelectLocationListener onArbitrarilySelectLocationListener;

    private OnlineStatusChangeListener onlineStatusChangeListener;
    private HomeScreenBackListener backListener;

    /**
     * 获取详情可显示的标题字数
     * @return
     */
    public int getCardFormTitleLimit() {
        // Reads the title limit from the client settings cached under the current account id. The
        // identity must exist even though only the account id is used. With no user, no identity
        // or no cached settings, the result is -1.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(accountId);
            if (clientSettings == null)
                return -1;
            return clientSettings.getCard_form_title_limit();
        } else
            return -1;
    }

    /**
     * 获取是否允许下载
     * @return
     */
    public boolean isFileDownloadEnabled() {
        // Same lookup as the title limit. Any missing piece (user, identity or cached settings)
        // yields false, so downloading counts as disabled until settings are cached.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(accountId);
            if (clientSettings == null)
                return false;
            return clientSettings.isFile_download();
        } else
            return false;
    }

    /**
     * 获取是否允许复制
     * @return
     */
    public boolean isAllowCopyMessageEnabled() {
        // Reads the copy permission from the account's cached client settings. The result is false
        // when the user, identity or settings are missing.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(accountId);
            if (clientSettings == null)
                return false;
            return clientSettings.isAllow_copy_message();
        } else
            return false;
    }

    /**
     * 获取消息发送是否允许固定字数
     * @return
     */
    public int getMaxMessageWords() {
        // Reads the word limit for outgoing messages from the account's client settings. The
        // result is -1 when the user, identity or settings are missing.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(accountId);
            if (clientSettings == null)
                return -1;
            return clientSettings.getMax_message_words();
        } else
            return -1;
    }

    /**
     * 获取消息撤回时间设置
     * @return
     */
    public int getMessageRevokeTime() {
        // The revoke setting comes from network preferences, not client settings. The map key is
        // the account id followed by the network id as text, so account 12 on network 5 looks up
        // "125". When the user, identity or entry is missing, the method returns 3.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            int networkId = account.getCurrentIdentity().getNetwork_id();
            WBNetWorkPreferences preferences = MXCacheManager.getInstance().getNetWorkPreferences()
                    .get(accountId + String.valueOf(networkId));
            if (preferences == null)
                return 3;
            return preferences.getRevoke_setting();
        } else
            return 3;
    }

    /**
     * 管理员是否可以删除成员消息
     * @return
     */
    public boolean isAdminShouldRevokeAnyMessage() {
        // Reads from the account's client settings whether an admin may recall any member's
        // message. The result is false when anything on the path is missing.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(accountId);
            if (clientSettings == null)
                return false;
            return clientSettings.isAdmin_recall_any_message();
        } else
            return false;
    }

    /**
     * 是否启用了密聊功能
     * @return
     */
    public boolean isSecretChatEnabled() {
        // Uses the same account-plus-network key as getMessageRevokeTime; for example, account 7
        // on network 30 reads entry "730". A missing entry means secret chat is treated as
        // disabled.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            int networkId = account.getCurrentIdentity().getNetwork_id();
            WBNetWorkPreferences preferences = MXCacheManager.getInstance().getNetWorkPreferences()
                    .get(accountId + String.valueOf(networkId));
            if (preferences == null)
                return false;
            return preferences.isSecretChatEnabled();
        } else
            return false;
    }

    /**
     * 获取是否不删除本地闪信 true: 不删除 false:删除
     * @return
     */
    public boolean isNotDelSecretMsgByLocal() {
        // Uses the same network-preference key as the two methods above. With no entry the result
        // is false, which the method's own contract reads as local secret messages being deleted.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int accountId = account.getAccount_id();
            int networkId = account.getCurrentIdentity().getNetwork_id();
            WBNetWorkPreferences preferences = MXCacheManager.getInstance().getNetWorkPreferences()
                    .get(accountId + String.valueOf(networkId));
            if (preferences == null)
                return false;
            return preferences.isNotDelSecretMsgByLocal();
        } else
            return false;
    }

    /**
     * 设置当前的chatActivity
     * @param chatActivity
     */
    void setChatActivity(MXChatActivity chatActivity) {
        // Package-private, so only code in this package can register the live chat screen.
        // scrollChatToTop, scrollToFirstUnread, getChatActivity, startNewChat and
        // startNewSecretChat all read the field set here.
        this.mChatActivity = chatActivity;
    }

    /**
     * 添加Chat界面插件消息响应事件处理器
     * @param chatPlugin
     */
    public void addChatPlugin(MXChatPlugin chatPlugin) {
        // Keyed by chatPlugin.getKey(). A null plugin throws here, and a second plugin with the
        // same key replaces the first without notice.
        this.mChatPlugins.put(chatPlugin.getKey(), chatPlugin);
    }

    public MXChatPlugin getChatPlugin(String key) {
        return mChatPlugins.get(key);
    }

    /**
     * 置空当前持有的chatActivity
     */
    void clearChatActivity() {
        // Dropping the reference makes the scroll helpers do nothing and makes startNewChat and
        // startNewSecretChat fall back to their other hosts.
        mChatActivity = null;

    }

    /**
     * 回收硬编码传入的ChatActivity,让ChatManager持有的值置空
     */
    public void clearHardcodeChatActivity() {
        hardcodeChatActivity = null;
    }

    public void setHardcodeChatActivity(MXChatActivity hardcodeChatActivity) {
        this.hardcodeChatActivity = hardcodeChatActivity;
    }

    public MXChatActivity getHardcodeChatActivity() {
        return hardcodeChatActivity;
    }

    /**
     * Empties the shared map in place, so callers that hold the map from getChatPlugins see it
     * emptied too.
     */
    public void clearChatPlugins() {
        this.mChatPlugins.clear();
    }

    /**
     * 创建本地系统消息.
     * @param context
     * @param conversation
     * @param text
     * @return
     */
    public ConversationMessage createSystemMessage(Context context, Conversation conversation, String text) {
        // Requires a logged-in user from MXAPI. A draft conversation that still has the id -999 is
        // inserted first so it gets a real row id, and ChatSettings is marked dirty because the
        // list changed. The message id is taken from the new object's hashCode rather than from
        // the database, and created_at is the current time in milliseconds as a string.
        int current_user_id = MXAPI.getInstance(context).currentUser().getId();
        ConversationMessage tempMessage = new ConversationMessage();
        tempMessage.setMessage_type("system_message");
        tempMessage.setSystem("true");
        if (conversation.isDraft() && conversation.getId() == -999) {
            conversation.setId(ChatDatabase.getInstance(context).insertConversation(conversation));
            ChatSettings.getInstance().markDirty();
        }
        tempMessage.setConversation_id(conversation.getConversation_id());
        tempMessage.setBody_text(text);
        tempMessage.setCurrent_user_id(current_user_id);
        tempMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        tempMessage.setMessage_id(tempMessage.hashCode());
        return tempMessage;
    }

    /**
     * 创建本地插件消息
     * @param context
     * @param conversation
     * @param senderId
     * @param text
     * @return
     */
    public ConversationMessage createNewPluginMessage(Context context, Conversation conversation, int senderId, String text) {
        // Handles drafts the same way as createSystemMessage. Unlike a system message, it also
        // gets a local id made of the prefix a_ and a value from
        // WBSysUtils.getConversationMsgLocalId, a sender id, and a group-all-read flag of false.
        // sendChatVideoMessage later looks up the stored copy by this local id when sending fails.
        int current_user_id = MXAPI.getInstance(context).currentUser().getId();
        ConversationMessage tempMessage = new ConversationMessage();
        tempMessage.setMessage_type("plugin_message");
        if (conversation.isDraft() && conversation.getId() == -999) {
            conversation.setId(ChatDatabase.getInstance(context).insertConversation(conversation));
            ChatSettings.getInstance().markDirty();
        }
        tempMessage.setConversation_id(conversation.getConversation_id());
        tempMessage.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        tempMessage.setBody_text(text);
        tempMessage.setCurrent_user_id(current_user_id);
        tempMessage.setSender_id(senderId);
        tempMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        tempMessage.setMessage_id(tempMessage.hashCode());
        tempMessage.setGroupMessageAllRead(false);
        return tempMessage;
    }

    /**
     * 创建或更新自定义会话
     * @param context
     * @param conversation
     * @param createer
     */
    public void createOrUpdateCustomConversation(Context context, Conversation conversation, CustomConversationCreater createer) {
        // The mail unread listener hears the creator's unread count before any validation, so it
        // fires even when the method later stops early.
        if (onMailUnReadNumListener != null && createer != null) {
            onMailUnReadNumListener.handleUnReadNum(createer.getUnreadCount());
        }
        // createer must be non-null from here on. Its user id wins when it is positive; otherwise
        // the current identity's id is used. If that is also missing, the call returns with no
        // toast and no database change.
        int current_user_id = createer.getCurrentUserID();
        if (current_user_id <= 0) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null)
                current_user_id = currentUser.getCurrentIdentity().getId();
        }
        if (current_user_id <= 0)
            return;
        // A null or empty unique key is rejected with a toast, because the key decides between
        // update and insert below.
        if (createer.getUniqueKey() == null || "".equals(createer.getUniqueKey())) {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }
        Conversation tempConversation = new Conversation();
        // The delete type is reset to "false" only when three things hold: more unread messages
        // than stored, a stored update time, and a newer last-message time. For example, stored
        // unread 2 at 1000 and creator unread 5 at 2000 give "false", while creator unread 1
        // copies the stored delete type. With no existing conversation, the field keeps the
        // Conversation default. update_at must parse as a long.
        if (conversation != null) {
            if (createer.getUnreadCount() > conversation.getUnread_messages_count()
                    && !TextUtils.isEmpty(conversation.getUpdate_at())
                    && createer.getLastMessageTime() > Long.parseLong(conversation.getUpdate_at())) {
                tempConversation.setDelete_type("false");
            } else {
                tempConversation.setDelete_type(conversation.getDelete_type());
            }
        }

        // The id is derived from the hashCode of the current millisecond time string, so each call
        // produces a new value. The custom key below, not this id, decides between update and
        // insert.
        tempConversation.setConversation_id(String.valueOf(System.currentTimeMillis()).hashCode());
        tempConversation.setConversation_name(createer.getName());
        tempConversation.setCreator_id(current_user_id);
        tempConversation.setCurrent_user_id(current_user_id);
        // Every custom conversation gets the same fixed values here: interlocutor ids "-999", a
        // text last-message catalog, the current user as sender, last_msg_type "mail", not
        // multi-user, and an empty top_at.
        tempConversation.setInterlocutor_user_ids(String.valueOf(-999));
        tempConversation.setLast_msg_system("false");
        tempConversation.setLast_msg_att_catalog("text_message");
        tempConversation.setLast_msg_text(createer.getLastMessage());
        tempConversation.setLast_msg_sender_id(current_user_id);
        tempConversation.setLast_msg_type("mail");
        tempConversation.setDisplay_order(createer.getDisplayOrder());
        tempConversation.setTop_at("");
        tempConversation.setMulti_user("false");
        tempConversation.setAvatar_url(createer.getAvatar());
        tempConversation.setUpdate_at(String.valueOf(createer.getLastMessageTime()));
        tempConversation.setNotify(String.valueOf(createer.isNotify()));
        tempConversation.setUnread_messages_count(createer.getUnreadCount());
        tempConversation.setType("custom_conversation");
        tempConversation.setCustom_key(createer.getUniqueKey());
        // Upserts on the unique key and user id: an existing row is updated, otherwise a new one
        // is inserted. Either way, ChatController then refreshes the list.
        if (ChatDatabase.getInstance(context).hasConversationWithKey(createer.getUniqueKey(), current_user_id)) {
            ChatDatabase.getInstance(context).updateConversation(tempConversation);
        } else {
            ChatDatabase.getInstance(context).insertConversation(tempConversation);
        }

        ChatController.getInstance().refreshChatList(context);
    }

    /**
     * 删除自定义会话
     * @param context 上下文，delUniqueKey 会话的key ,current_user_id 当前登录的用户ID
     */
    public void removeCustomConversation(Context context, int current_user_id, String delUniqueKey) {

        // Resolves the user id the same way as createOrUpdateCustomConversation. A non-positive id
        // is replaced by the current identity's id, and the call stops silently when none is
        // available.
        if (current_user_id <= 0) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null)
                current_user_id = currentUser.getCurrentIdentity().getId();
        }
        if (current_user_id <= 0)
            return;
        if (delUniqueKey == null || "".equals(delUniqueKey)) {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        // After the row is deleted, ChatSettings is marked dirty, the list is refreshed and
        // WBSysUtils.sendDispatchUnseen runs with false, matching the unread-count update below.
        ChatDatabase.getInstance(context).deleteCustomConversation(delUniqueKey, current_user_id);
        ChatSettings.getInstance().markDirty();

        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    /**
     * 更新自定义会话的未读数
     * @param context
     * @param current_user_id
     * @param unique_key
     */
    public void updateCustomConversationUnreadCount(Context context, int current_user_id, String unique_key, int unCount) {
        // Writes the new unread count for the keyed row. It uses the same id resolution and
        // empty-key toast as the removal methods, followed by markDirty, a list refresh and
        // sendDispatchUnseen.
        if (current_user_id <= 0) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null)
                current_user_id = currentUser.getCurrentIdentity().getId();
        }
        if (current_user_id <= 0)
            return;
        if (unique_key == null || "".equals(unique_key)) {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        ChatDatabase.getInstance(context).updateUnreadCount(unique_key, unCount, current_user_id);
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    /**
     * 更新自定义会话通知
     * @param context
     * @param current_user_id
     * @param unique_key
     */
    public void updateCustomConversationNotify(Context context, int current_user_id, String unique_key, boolean isNotify) {
        // Updates only the notify flag for the keyed row. Unlike the unread-count update, it does
        // not call sendDispatchUnseen.
        if (current_user_id <= 0) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null)
                current_user_id = currentUser.getCurrentIdentity().getId();
        }
        if (current_user_id <= 0)
            return;
        if (unique_key == null || "".equals(unique_key)) {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        ChatDatabase.getInstance(context).updateConversationNotify(unique_key, isNotify, current_user_id);
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(context);
    }

    /**
     * 当删除多个自定义的会话的时候,使用当前的接口
     * @param context
     * @param current_user_id
     * @param unique_keys
     */
    public void removeCustomConversation(Context context, int current_user_id, String[] unique_keys) {

        // Batch delete. A null or empty key ends the call at that point with no toast: keys before
        // it are already deleted, keys after it are kept, and neither markDirty nor the refresh
        // runs. For {"a", "", "b"}, only "a" is removed.
        if (current_user_id <= 0) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null)
                current_user_id = currentUser.getCurrentIdentity().getId();
        }
        if (current_user_id <= 0)
            return;

        for (String unique_key : unique_keys) {
            if (unique_key == null || "".equals(unique_key)) {
                return;
            }
            ChatDatabase.getInstance(context).deleteCustomConversation(unique_key, current_user_id);
        }
        ChatSettings.getInstance().markDirty();

        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    /**
     * 根据uid和ownerId获取一个会话对象.<br>
     * 如果不存在,返回空的对象.
     * @param context
     * @param uid
     * @param ownerId
     * @return
     */
    @Deprecated
    public ChatConversation getChatConversation(Context context, int ownerId, int uid) {
        // Passes uid where getConversationByID passes the conversation id, and ownerId where it
        // passes the user id. It then converts the row into the public ChatConversation shape, and
        // returns null when no row matches.
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(uid, ownerId);
        if (conversation != null) {
            return this.convertChatFromConversation(context, conversation);
        } else {
            return null;
        }
    }

    /**
     * 获取MXConversation
     * @param context
     * @param ownerId
     * @param uid
     * @return
     */
    public MXConversation getMXConversation(Context context, int ownerId, int uid) {
        // Uses the same argument order as getChatConversation but converts through ChatService
        // into the web-plugin MXConversation model. The result stays null when the row is missing.
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(uid, ownerId);
        MXConversation mxConversation = null;
        if (conversation != null) {
            mxConversation = ChatService.getInstance().convertMXConversation(context, conversation);
        }
        return mxConversation;
    }

    /**
     * 获取会话列表
     * @param context
     * @return
     */
    public List<ChatConversation> getChatList(Context context) {
        // Converts each merged entry from queryConversationList, so an app-view category appears
        // once, with its catalog's name and unread total.
        List<Conversation> result = queryConversationList(context);
        List<ChatConversation> chatList = new ArrayList<ChatConversation>();
        for (Conversation conversation : result) {
            chatList.add(convertChatFromConversation(context, conversation));
        }
        return chatList;
    }

    /**
     * 查询会话列表，同一应用视图下的会话合并为一条
     * @param context
     * @return
     */
    public synchronized List<Conversation> queryConversationList(Context context) {
        // Synchronized because each run clears and refills the shared orgConversationList and
        // conversationCatalogMap, and two concurrent runs would otherwise interleave those clear
        // and add steps. Returns null when there is no current user or identity; otherwise it
        // returns a list that this method does not sort.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            // 查询出结果列表
            List<Conversation> result = ChatDatabase.getInstance(context).listConversations(
                    currentUser.getCurrentIdentity().getId());

            // The raw snapshot is replaced before filtering, so it still contains the
            // personal-dynamics conversations that the merged list leaves out.
            orgConversationList.clear();
            orgConversationList.addAll(result);
            conversationCatalogMap.clear();

            List<Conversation> conversationList = new ArrayList<Conversation>();
            if (result != null && result.isEmpty() == false) {
                Map<String, Conversation> appCategoryConversationMap = new HashMap<String, Conversation>();
                for (Conversation conversation : result) {

                    // 个人动态会话不显示在列表中
                    if (isPersonalDynamics(context, conversation))
                        continue;
                    // Logging only: mail-type conversations are traced and then handled like any
                    // other conversation.
                    if (conversation.getLast_msg_type() != null
                            && "mail".equals(conversation.getLast_msg_type()))
                        MXLog.log("mxmail", "[ChatManager] conversation message type is {} and name is {}",
                                conversation.getLast_msg_type(), conversation.getConversation_name());
                    // 如果是应用视图
                    if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
                        // A non-empty category id marks a conversation as an app-view member. If
                        // the catalog is no longer cached, the conversation is listed on its own,
                        // as if it had no category.
                        ConversationCatalog conversationCatalog = MXCacheManager.getInstance().cachedCatalog(
                                conversation.getCategory_id());
                        // 如果已删除了相应的应用视图
                        if (conversationCatalog == null) {
                            conversationList.add(conversation);
                        }
                        // 引用conversation对应的应用视图数据
                        else {
                            Conversation conver = appCategoryConversationMap.get(conversation.getCategory_id());
                            // Keeps the newest conversation per category by comparing update_at as
                            // longs; with members updated at 100 and 200, the one at 200 becomes
                            // the entry. The chosen object itself is rewritten to type
                            // catalog_conversation, with the catalog's name, notify flag and
                            // avatar and the catalog-wide unread count from the database. An
                            // earlier pick that is later replaced keeps those rewritten fields.
                            if (conver == null
                                    || Long.valueOf(conversation.getUpdate_at()) > Long.valueOf(conver.getUpdate_at())) {
                                conversation.setType("catalog_conversation");
                                conversation.setConversation_name(conversationCatalog.getName());
                                conversation.setNotify(String.valueOf(conversationCatalog.isNotify()));
                                conversation.setAvatar_url(conversationCatalog.getAvatar_url());
                                int unReadCount = ChatDatabase.getInstance(context).getUnreadMessageCount(
                                        currentUser.getCurrentIdentity().getId(), conversationCatalog.getId());
                                conversation.setUnread_messages_count(unReadCount);
                                appCategoryConversationMap.put(conversation.getCategory_id(), conversation);
                            }

                            // 记录视图下的应用列表
                            List<Conversation> conversationListCate = conversationCatalogMap.get(conversation
                                    .getCategory_id());
                            if (conversationListCate == null) {
                                conversationListCate = new ArrayList<Conversation>();
                                conversationCatalogMap.put(conversation.getCategory_id(), conversationListCate);
                            }
                            conversationListCate.add(conversation);
                        }
                    } else {
                        conversationList.add(conversation);
                    }
                }

                // 将应用视图会话加入列表
                if (appCategoryConversationMap.isEmpty() == false) {
                    for (Map.Entry<String, Conversation> conversationE : appCategoryConversationMap.entrySet()) {
                        conversationList.add(conversationE.getValue());
                    }
                }
            }

            return conversationList;
        }
        return null;
    }

    /**
     * Reads the map filled by the last queryConversationList. The result is null for a category
     * not seen in that run, or before any run.
     */
    public List<Conversation> getCatalogConversations(String categoryId) {
        return conversationCatalogMap.get(categoryId);
    }

    public List<Conversation> getOrgConversationList(Context context) {
        // Reads the database fresh when someone is logged in. Only without a user or identity does
        // it return the snapshot from the last queryConversationList.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            return ChatDatabase.getInstance(context).listConversations(currentUser.getCurrentIdentity().getId());
        }
        return orgConversationList;
    }

    public Conversation getPersonalDynamicConversation(Context context) {
        // Scans the raw, unmerged list and returns the first conversation that isPersonalDynamics
        // accepts. The result is null when none matches or nobody is logged in.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            List<Conversation> result = ChatDatabase.getInstance(context).listConversations(
                    currentUser.getCurrentIdentity().getId());
            if (result != null) {
                for (Conversation conversation : result) {
                    if (isPersonalDynamics(context, conversation))
                        return conversation;
                }
            }
        }
        return null;
    }

    public static int getPersonalDynamicCid(Context context) {
        // Integer.MIN_VALUE means there is no usable id. It is returned when the stored preference
        // is empty or fails to parse, and a parse failure is logged through HttpLogger.
        int cid = Integer.MIN_VALUE;
        String strPersonalDynamicCid = MXPreferenceEngine.getInstance(context).getPersonalCid();
        if (!TextUtils.isEmpty(strPersonalDynamicCid)) {
            try {
                cid = Integer.parseInt(strPersonalDynamicCid);
            } catch (NumberFormatException e) {
                HttpLogger.logPrint(ChatManager.class.getSimpleName(), e.getMessage(), e);
            }
        }

        return cid;
    }

    /**
     * Accepts a conversation by either of two tests, checked in order. The first compares the
     * interlocutor's name with the localized resource string. The second applies only to OCU
     * conversations: the first comma-separated interlocutor id ("42,7" gives 42) is looked up as
     * an OCU owner for the conversation's user, and the cached OCU info for that owner is compared
     * with the stored preference personal_dynamic_ocu_id. A non-numeric first id ends with false.
     */
    public static boolean isPersonalDynamics(Context context, Conversation conversation) {
        // 1.名字匹配
        if (context.getResources().getString(R.string.mx_cowoker_circle_dynamic)
                .equals(conversation.getInterlocutor_user_name())) {
            return true;
        }

        // 2.ocu匹配
        if (conversation.isOCUConversation() == false)
            return false;
        String strIids = conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(strIids))
            return false;
        int loginer_uid = 0;
        try {
            loginer_uid = Integer.parseInt(strIids.split(",")[0]);
        } catch (NumberFormatException e) {
            return false;
        }
        int current_user_id = conversation.getCurrent_user_id();
        ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(context).queryOcuOwner(loginer_uid, current_user_id);
        if (ocuOwner != null) {
            ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(current_user_id),
                    ocuOwner.getOcuID());
            if (ocuInfo != null) {
                if (TextUtils.equals(PreferenceHelper.getString(context, "personal_dynamic_ocu_id"),
                        ocuInfo.getOcu_id()))
                    return true;
            }
        }

        return false;
    }

    /**
     * 根据会话查询缓存中的OCU ID,查不到时返回null
     * @param context
     * @param conversation
     * @return
     */
    private String getPublicOCUID(Context context, Conversation conversation) {
        // Resolves the public OCU id in three steps, each of which can return null: the OCU owner
        // row for the conversation's ocu id and user, then the current user, then the OCU info
        // cached under the current identity's id.
        ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(context).queryOcuOwner(conversation.getOcu_id(),
                conversation.getCurrent_user_id());

        if (ocuOwner == null)
            return null;
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null)
            return null;
        ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcu(
                String.valueOf(currentUser.getCurrentIdentity().getId()), ocuOwner.getOcuID());
        if (ocuInfo == null) {
            return null;
        } else
            return ocuInfo.getOcu_id();
    }

    private ChatConversation convertChatFromConversation(Context context, Conversation conversation) {
        // Flattens a database Conversation into the public ChatConversation. update_at must hold
        // epoch milliseconds, because it is parsed as a long and formatted by
        // DateUtils2.formateSmartDate. The OCU id is filled only for OCU conversations where
        // getPublicOCUID finds one. The name falls back to the interlocutor's name when the
        // conversation name is null or empty.
        if (conversation == null)
            return null;
        ChatConversation chatConversation = new ChatConversation();
        chatConversation.setId(conversation.getId());
        chatConversation.setChatID(conversation.getConversation_id());
        chatConversation.setMultiUser(conversation.isMultiUser());
        chatConversation.setDraft(conversation.isDraft());
        chatConversation.setDisplay_order(conversation.getDisplay_order());
        chatConversation.setTop(conversation.isTop());
        chatConversation.setAvatar_url(conversation.getAvatar_url());
        chatConversation.setDraftText(conversation.getDraftText());
        chatConversation.setLast_msg_text(conversation.getLast_msg_text());
        chatConversation.setLast_msg_att_catalog(conversation.getLast_msg_att_catalog());
        chatConversation.setLast_msg_article_title(conversation.getLast_msg_article_title());
        chatConversation.setUnread_messages_count(conversation.getUnread_messages_count());
        chatConversation.setNotify(conversation.isNotify());
        chatConversation.setUpdate_at(DateUtils2.formateSmartDate(context, Long.parseLong(conversation.getUpdate_at())));
        chatConversation.setInterlocutor_user_ids(conversation.getInterlocutor_user_ids());
        chatConversation.setUser_ids(conversation.getUser_ids());
        if (conversation.isOCUConversation()) {
            String ocuID = getPublicOCUID(context, conversation);
            if (ocuID != null) {
                chatConversation.setOcuID(ocuID);
            }
        }
        if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
            chatConversation.setName(conversation.getConversation_name());
        } else {
            chatConversation.setName(conversation.getInterlocutor_user_name());
        }

        return chatConversation;
    }

    /**
     * 获取当前聊天界面宿主的activity
     * @return
     */
    public Activity getChatActivity() {
        // Exposes the registered chat screen as a plain Activity. It is null until setChatActivity
        // runs, and again after clearChatActivity.
        return mChatActivity;
    }

    /**
     * The live chat screen, set and cleared by the package-private pair near the top of the class.
     */
    private MXChatActivity mChatActivity;

    public void scrollChatToTop() {
        // Reads the field once into a local variable, so the null check and the call use the same
        // reference even if clearChatActivity runs in between. Without a registered screen,
        // nothing happens.
        MXChatActivity chatActivity = this.mChatActivity;
        if (chatActivity != null) {
            chatActivity.scrollToTop();
        }
    }

    public void scrollToFirstUnread() {
        // Uses the same single-read guard as scrollChatToTop, and does nothing when no chat screen
        // is registered.
        MXChatActivity chatActivity = this.mChatActivity;
        if (chatActivity != null) {
            chatActivity.scrollToFirstUnread();
        }
    }

    /**
     * 聊天界面相关的设置监听器
     */
    public void setChatStatesChangeListener(ChatStatesChangeListener statesChangeListener) {
        this.statesChangeListener = statesChangeListener;
    }

    /**
     * 获取聊天界面相关的状态设置监听器
     * @return
     */
    public ChatStatesChangeListener getChatStatesChangeListener() {
        return statesChangeListener;
    }

    /**
     * 给当前聊天界面的消息一个验证监听器,可选过滤要显示的消息
     * @param chatMessageValidateListener
     */
    public void setChatMessageValidateListener(ChatMessageValidateListener chatMessageValidateListener) {
        this.chatMessageValidateListener = chatMessageValidateListener;
    }

    public ChatMessageValidateListener getChatMessageValidateListener() {
        return chatMessageValidateListener;
    }

    /**
     * 将该消息加入到消息中心, 需要先创建出消息
     * @param message
     */
    public void addConversationMessage(ConversationMessage message) {
        // The message must already be built, for example by createSystemMessage. ChatSettings is
        // marked dirty before the message is pushed into the shared MessageCache.
        ChatSettings.getInstance().markDirty();
        MessageCache.getInstance().addMessage(message);
    }

    public void addNewMultiChatInterceptListener(ContactManager.MXShouldInterceptSelectResult result) {
        // Registers the result interceptor with MXUIEngine's contact manager under the fixed key
        // new_multi_conversation_key.
        MXUIEngine.getInstance().getContactManager().addHandleSelectResultListener("new_multi_conversation_key", result);
    }

    /**
     * 根据会话id打开对应的会话，已打开其他会话时先关闭当前会话界面
     * @param context
     * @param conversationId 会话id
     */
    public void autoEnterChat(final Context context, int conversationId) {
        // Needs a logged-in identity. When ChatSettings already has this conversation selected,
        // the call does nothing, which is what separates it from autoEnterChatOpenSelf.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null)
            return;

        int chatedID = ChatSettings.getInstance().getSelectedIndex();
        if (chatedID == conversationId)
            return;

        // Unless the selected index equals 999, a finish broadcast goes out first. Only receivers
        // holding the app signature permission get it.
        if (chatedID != 999) {
            Intent intent = new Intent("com.welbefen.action.conversation.finish");
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        }
        // The id -999 opens nothing. Otherwise the conversation is loaded for the current
        // identity, and a missing row ends the call.
        if (conversationId != -999) {
            final Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationId,
                    currentUser.getCurrentIdentity().getId());
            if (conversation == null) {
                return;
            }
            if (MXUIEngine.getInstance().getChatManager().isAppMessage(context, conversation)) {
                launchAppById(context,conversation);
            }else if (!TextUtils.isEmpty(conversation.getCustom_key())
                    && conversation.getCustom_key().startsWith("mxmail://")) {
                if (MXFeatureEngine.getInstance(context).isMailEnable()) {
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    if (account == null || account.getCurrentIdentity() == null) {
                        return;
                    }
                    NativeOperation operation = new NativeOperation();
                    operation.construct("launchApp://" + MXMail.getInstance().getMailAppID(context));
                    Uri uri = Uri.parse(conversation.getCustom_key());
                    String authority = uri.getAuthority();
                    operation.getExtParamMap().put("authority", authority);
                    operation.setScenarioId(1501);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation,
                            "launchApp://" + MXMail.getInstance().getMailAppID(context), null, false);

                } else {
                    WBSysUtils.toast(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
                }
            } else {
                // While a popup is showing, the conversation is not opened at all.
                if (MXSharePreferenceEngine.isPopupShowed(context))
                    return;
                // Posting to the main looper means the activity start runs on the UI thread even
                // when this method is called from another thread.
                Handler chatLauncher = new Handler(context.getMainLooper());
                chatLauncher.post(new Runnable() {

                    @Override
                    public void run() {
                        autoEnterConversation(context, conversation);
                    }
                });
            }
        }
    }

    /**
     * 根据会话id打开对应的会话，即使该会话已打开
     * @param context
     * @param conversationId 会话id
     * @param scenarioId 启动邮件应用时使用的场景id
     */
    public void autoEnterChatOpenSelf(final Context context, int conversationId, int scenarioId) {
        // Routes the same way as autoEnterChat, with two differences. It does not return early
        // when this conversation is already selected, and the mail launch uses the caller's
        // scenario id instead of a fixed one. The plugin send callbacks call it with 1000.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null)
            return;

        if (ChatSettings.getInstance().getSelectedIndex() != 999) {
            Intent intent = new Intent("com.welbefen.action.conversation.finish");
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        }
        if (conversationId != -999) {
            final Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationId,
                    currentUser.getCurrentIdentity().getId());
            if (conversation == null) {
                return;
            }
            if (MXUIEngine.getInstance().getChatManager().isAppMessage(context, conversation)) {
                launchAppById(context, conversation);
            } else if (!TextUtils.isEmpty(conversation.getCustom_key())
                    && conversation.getCustom_key().startsWith("mxmail://")) {
                if (MXFeatureEngine.getInstance(context).isMailEnable()) {
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    if (account == null || account.getCurrentIdentity() == null) {
                        return;
                    }
                    NativeOperation operation = new NativeOperation();
                    operation.construct("launchApp://" + MXMail.getInstance().getMailAppID(context));
                    Uri uri = Uri.parse(conversation.getCustom_key());
                    String authority = uri.getAuthority();
                    operation.getExtParamMap().put("authority", authority);
                    operation.setScenarioId(scenarioId);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation,
                            "launchApp://" + MXMail.getInstance().getMailAppID(context), null, false);

                } else {
                    WBSysUtils.toast(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
                }
            } else {
                if (MXSharePreferenceEngine.isPopupShowed(context))
                    return;
                Handler chatLauncher = new Handler(context.getMainLooper());
                chatLauncher.post(new Runnable() {

                    @Override
                    public void run() {
                        autoEnterConversation(context, conversation);
                    }
                });
            }
        }
    }

    private void autoEnterConversation(Context context, Conversation conversation) {
        // Picks the secret-chat screen, with mxkit_from_secret_chat set, when the conversation is
        // secret, and the normal screen otherwise. WBSysUtils.handleUnreadMessage gets the intent
        // before the conversation extra is added. A non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK, because Android will not start an activity from outside an
        // activity task without it.
        if (conversation == null) {
            return;
        }
        Intent intent = new Intent();
        if (conversation.isSecretChat()) {
            intent.setClass(context, ConversationSecretActivity.class);

            intent.putExtra("mxkit_from_secret_chat",  true);
        } else {
            intent.setClass(context, ConversationActivity.class);
        }
        WBSysUtils.handleUnreadMessage(context,conversation,intent);
        boolean fromActivity = false;
        if (context instanceof Activity) {
            fromActivity = true;
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("conversation_object", conversation);
        if(!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("conversation_back", true);
        context.startActivity(intent);
    }

    
    /*
     * 启动会话对应的应用
     */
    protected void launchAppById(final Context context, final Conversation conversation) {
        // Resolves the app id from the conversation's OCU id and user through ConversationService.
        // The last message text must be a JSON object; its custom field is forwarded as the
        // launch's custom value, and no callback is given.
        ConversationService conversationService = new ConversationService();
        String appId = conversationService.getLaunchAppId(context,conversation.getOcu_id(), conversation.getCurrent_user_id());
        JSONObject baseObject = JSON.parseObject(conversation.getLast_msg_text());
        String customerValue = baseObject.getString("custom");
        MXAppInfo appInfo = new MXAppInfo();
        appInfo.setAppID(appId);
        MXAPI.getInstance(context).launchAppInfo(appInfo, customerValue, null);
    }


    /**
     * 添加通知消息到达的Listener。
     */
    public void addNotifyMessageArriveListener(OnNotifyMessageArriveListener listener) {
        // Appends without a duplicate check, so a listener registered twice votes twice.
        OnNotifyMessageArriveListenerList.add(listener);
    }

    /**
     * 询问所有的Listener,该会话的通知消息是否可以显示。
     * @param context
     * @param conversationId
     * @return
     */
    public boolean isNotifyMessageValidToDisplay(Context context, int conversationId) {
        // Every listener must agree. The first listener that answers false stops the loop and
        // makes the result false; with no listeners, the answer is true.
        for (OnNotifyMessageArriveListener listener : OnNotifyMessageArriveListenerList) {
            if (!listener.isNotifyMessageValid(context, conversationId))
                return false;
        }
        return true;
    }

    /**
     * Whether new messages may be announced: the system has not blocked this app's notifications.
     */
    public boolean isNotifyNewMessage(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 设置底部是否包含异动的标签。
     * @param containsCircleTag true包含异动，false不包含
     */
    public void setContainsCircleTag(boolean containsCircleTag) {
        this.bottomContainsCircleTag = containsCircleTag;
    }

    /**
     * 获取底部是否包含异动的标签。
     * @return 是否包含异动
     */
    public boolean isContainsCircleTag() {
        return bottomContainsCircleTag;
    }

    public void addChatItemNotifierListener(ChatItemNotifier notifier) {
        // contains uses equals, so an equal notifier registered twice is kept only once.
        if (!chatItemNotifierListeners.contains(notifier)) {
            chatItemNotifierListeners.add(notifier);
        }

    }

    public void removeChatItemNotifierListener(ChatItemNotifier notifier) {
        chatItemNotifierListeners.remove(notifier);
    }

    public void notifyChatItem(int count) {

        // Pushes the same count to each registered notifier, in registration order.
        for (ChatItemNotifier notifier : chatItemNotifierListeners) {
            notifier.refreshChatUnReadCount(count);
        }
    }

    public void notifyConversationChanged(Conversation conversation) {
        // A null conversation is ignored rather than forwarded to the search provider.
        if (conversation == null) {
            return;
        }
        SearchProviderManager.getInstance().onConversationChanged(conversation);
    }

    /**
     * 设置PC端在线状态变化的监听器
     * @param onlineStatusChangeListener
     */
    public void setOnlineStatusChangeListener(OnlineStatusChangeListener onlineStatusChangeListener) {
        this.onlineStatusChangeListener = onlineStatusChangeListener;
    }

    /**
     * 设置当前打开的会话
     * @param conversation
     */
    public void setCurrentOpenConversation(Conversation conversation) {
        this.currentOpenConversation = conversation;
    }

    /**
     * 获取当前打开的会话
     * @return
     */
    public Conversation getCurrentOpenConversation() {
        return this.currentOpenConversation;
    }

    /**
     * createOrUpdateCustomConversation calls this listener with the creator's unread count before
     * it validates anything.
     */
    private OnMailUnReadNumListener onMailUnReadNumListener;

    public void setOnMailUnReadNumListener(OnMailUnReadNumListener onMailUnReadNumListener) {
        this.onMailUnReadNumListener = onMailUnReadNumListener;
    }

    /**
     * 设置邮箱未读数变化监听器
     * @param mailUnreadCountChangedListener
     */
    public void setMailUnreadCountChangedListener(OnMailUnreadCountChangedListener mailUnreadCountChangedListener) {
        this.mMailUnreadCountChangedListener = mailUnreadCountChangedListener;
    }

    /**
     * 通知邮件未读数改变
     */
    private void notifyMailUnreadCountChange(Context context) {
        // Asks MXMail for the unread count only when a listener is set, so no query runs without a
        // receiver.
        if (mMailUnreadCountChangedListener != null) {
            int unreadCount = MXMail.getInstance().queryMailUnreadCount(context);
            mMailUnreadCountChangedListener.onMailUnreadCountChanged(unreadCount);
        }
    }

    /**
     * 通知邮件未读数改变
     */
    public void notifyMailUnreadCountChanged(int unreadCount) {
        // Public variant that takes the count from the caller instead of querying MXMail. It does
        // nothing when no listener is set.
        if (mMailUnreadCountChangedListener != null) {
            mMailUnreadCountChangedListener.onMailUnreadCountChanged(unreadCount);
        }
    }

    public void setCustomConversationClickListener(CustomConversationClickListener listener) {
        this.onCustomConversationClickListener = listener;
    }

    public CustomConversationClickListener getCustomConversationClickListener() {
        return this.onCustomConversationClickListener;
    }

    public void setOnChatFinishListener(OnChatFinishListener listener) {
        this.onChatFinishListener = listener;
    }

    public OnChatFinishListener getOnChatFinishListener() {
        return this.onChatFinishListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) { this.backListener = backListener; }

    public HomeScreenBackListener getBackListener() { return this.backListener;}

    public void setOnChatListRefreshListener(OnChatListRefreshListener onChatListRefreshListener) {
        this.onChatListRefreshListener = onChatListRefreshListener;
    }

    public OnChatListRefreshListener getOnChatListRefreshListener() {
        return this.onChatListRefreshListener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public OnMessageLongClickListener getOnMessageLongClickListener() {
        return this.onMessageLongClickListener;
    }

    public void setOnUpdateAvatarListener(OnUpdateAvatarListener onUpdateAvatarListener) {
        this.onUpdateAvatarListener = onUpdateAvatarListener;
    }

    public OnUpdateAvatarListener getOnUpdateAvatarListener() {
        return this.onUpdateAvatarListener;
    }

    public void setHistoryMessageSyncListener(OnHistoryMessageSyncListener historyMessageSyncListener) {
        this.historyMessageSyncListener = historyMessageSyncListener;
    }

    public OnHistoryMessageSyncListener getHistoryMessageSyncListener() {
        return this.historyMessageSyncListener;
    }

    // 地图相关的适配接口
    public interface LocationMessageAdapter {
        void onMapCreate();

        void onMapPause();

        void onMapResume();

        void onMapSaveInstance(Bundle outState);

        View getMapView(Context context, Bundle bundle, final DiagnosticActivity.TestMapResultCallBack callBack);

        void onMapDestroy();

        void addMarker(double latitude, double longitude);

        //获取地图截图
        void getScreenShot(LocationMessageScreenShotListener locationMessageScreenShotListener);

        //搜索结果返回
        List<MXLocationData> onInputDataChange(String key);
    }

    public interface LocationMessageScreenShotListener {
        void onFinish(String filePath);
    }

    public void setLocationMessageAdapter(LocationMessageAdapter locationMessageAdapter) {
        this.locationMessageAdapter = locationMessageAdapter;
    }

    public LocationMessageAdapter getLocationMessageAdapter() {
        return this.locationMessageAdapter;
    }

    public void setLocationMapAdapterLisener(LocationMapAdapterLisener lisener) {
        this.locationMapAdapterLisener = lisener;
    }

    public LocationMapAdapterLisener getLocationMapAdapterLisener() {
        return this.locationMapAdapterLisener;
    }

    public interface LocationMapAdapterLisener {
        LocationMessageAdapter getAdapter();
    }

    private OnSearchClickListener searchClickListener;

    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public OnSearchClickListener getSearchClickListener() {
        return this.searchClickListener;
    }

    private OnMapListItemClickListener mapListItemClickListener;

    public void setMapListItemClickListener(OnMapListItemClickListener mapListItemClickListener) {
        this.mapListItemClickListener = mapListItemClickListener;
    }

    public OnMapListItemClickListener getMapListItemClickListener() {
        return this.mapListItemClickListener;
    }

    private OnMapAdapterRefreshListener onMapAdapterRefreshListener;

    public void setOnMapAdapterRefreshListener(OnMapAdapterRefreshListener onMapAdapterRefreshListener) {
        this.onMapAdapterRefreshListener = onMapAdapterRefreshListener;
    }

    public OnMapAdapterRefreshListener getOnMapAdapterRefreshListener() {
        return this.onMapAdapterRefreshListener;
    }

    public int getConversationLastMessageId(String conversationId) {
        // Looks up the id saved by saveConversationLastMessageId; -1 means nothing has been saved
        // for this conversation id.
        Integer mid = conversationLastReadMessageIdMap.get(conversationId);
        if (mid != null) {
            return mid.intValue();
        }
        return -1;
    }

    public void saveConversationLastMessageId(String conversationId, int messageId) {
        // Overwrites any earlier id for the same conversation. The values live only as long as
        // this manager object.
        conversationLastReadMessageIdMap.put(conversationId, messageId);
    }

    // 获取应用中所有已安装的应用数据
    public List<ConversationMenuInfo> getConversationMenuInfoList(Context context) {
        // Returns null when there is no identity. Otherwise it loads the installed apps for the
        // identity, sorts them by name with NameUtils.compare, and wraps each app that may be
        // shown. The sort works in place, so it reorders the list that loadAppList returned.
        UserAccount networkUserAccount = MXCacheManager.getInstance().getCurrentUser();
        if(networkUserAccount == null || networkUserAccount.getCurrentIdentity() == null){
            return null;
        }

        int uid = networkUserAccount.getCurrentIdentity().getId();// 账号Id
        AppCenterService appCenterService = new AppCenterService();

        List<AppInfo> appInfos = appCenterService.loadAppList(context, uid);

        // 按应用名称排序
        Collections.sort(appInfos, new Comparator<AppInfo>() {

            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return NameUtils.compare(lhs.getName(), rhs.getName());
            }
        });

        List<ConversationMenuInfo> conversationMenuInfoList = new ArrayList<ConversationMenuInfo>();

        for (AppInfo appInfo : appInfos) {
            // 如果该应用不显示在首页中
            if (appInfo.getShow_in_flipper() == 0) {
                continue;
            }

            // 日程功能未开启时去除日程应用
            String calendarAppId = PreferenceHelper.getString(context, "mx_calendar_global_app_id");

            // The calendar app id is read from preferences on every pass. When it matches this app
            // and the calendar feature is off, the app is dropped; an empty stored id drops
            // nothing.
            if (!TextUtils.isEmpty(calendarAppId) && calendarAppId.equals(appInfo.getApp_id())) {
                if (MXFeatureEngine.getInstance(context).isCalendarEnable() == false)
                    continue;
            }
            ConversationMenuInfo conversationMenuInfo = new ConversationMenuInfo();
            conversationMenuInfo.setAppInfo(appInfo);

            conversationMenuInfoList.add(conversationMenuInfo);
        }
        // The identity is checked again after the list is built, so an identity cleared during the
        // loop yields null.
        if (networkUserAccount.getCurrentIdentity() == null)
            return null;
        return conversationMenuInfoList;
    }

    // 获取消息记录
    public ConversationMessage getConversationMessageById(Context context, String conversationId, int currentUserID) {

        // Although the name says "ById", no message id is taken: the method returns the latest
        // stored message of the conversation for that user.
        ConversationMessage message = ChatDatabase.getInstance(context).getLatestMessage(conversationId, currentUserID);

        return message;

    }

    // 获取当前会话
    public Conversation getCurrentConversation(Context context) {
        // Treats ChatSettings' selected index as the conversation id, and getConversationByID
        // turns a non-positive value such as -999 into null. A current MXAPI user is required.
        int current_user_id = MXAPI.getInstance(context).currentUser().getId();
        int currentCommentConversationID = ChatSettings.getInstance().getSelectedIndex();
        return MXUIEngine.getInstance().getChatManager()
                .getConversationByID(context, currentCommentConversationID, current_user_id);
    }

    // 根据会话ID 获取会话
    public Conversation getConversationByID(Context context, int conversationID, int currentUserId) {
        // Only positive ids reach the database; zero and negative ids give null.
        if (conversationID > 0) {
            return ChatDatabase.getInstance(context).getConversation(conversationID, currentUserId);
        } else {
            return null;
        }

    }

    /**
     * 设置头部对应的View，由外部负责设置内容。
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        // The header views belong to the caller; this class only stores them for the chat screen
        // to read.
        this.headerView = headerView;

    }

    public void setOnHeaderDisplayListener(OnHeaderDisplayListener onHeaderDisplayListener) {
        this.onHeaderDisplayListener = onHeaderDisplayListener;
    }

    public OnHeaderDisplayListener getOnHeaderDisplayListener() {
        return this.onHeaderDisplayListener;
    }

    public View getHeaderView() {
        return this.headerView;
    }

    public void setHeaderTitleView(TextView headerTitleView) {
        this.headerTitleView = headerTitleView;
    }

    public TextView getHeaderTitleView() {
        return this.headerTitleView;
    }

    public void setHeaderTitleConnectView(TextView headerTitleConnectView) {
        this.headerTitleConnectView = headerTitleConnectView;
    }

    public TextView getHeaderTitleConnectView() {
        return this.headerTitleConnectView;
    }

    public void setHeaderMsgSyncView(LinearLayout headerMsgSyncView) {
        this.headerMsgSyncView = headerMsgSyncView;
    }

    public LinearLayout getHeaderMsgSyncView() {
        return this.headerMsgSyncView;
    }

    private View headerView;

    private TextView headerTitleView;
    private TextView headerTitleConnectView;
    private LinearLayout headerMsgSyncView;

   

	/**
	 * 启动创建会话的界面,优先使用硬编码传入的或当前的聊天界面作为宿主.<br>
	 * @param activity
	 */
    public void startNewChat(Activity activity) {
        // Host selection: the hard-coded chat activity held by MXUIEngine's chat manager wins,
        // then this manager's registered chat screen, then the activity passed in. With scene
        // groups enabled and the product_cfg_client_conversation_without_scene flag set, the
        // create-chat screen opens. Otherwise the contact picker opens in mode 101, with
        // department selection that includes child departments and with IM permission checks. Both
        // paths use request code 1001.
        MXChatActivity hardCodeActivity = MXUIEngine.getInstance().getChatManager().getHardcodeChatActivity();
        if (hardCodeActivity != null) {
            activity = hardCodeActivity;
        } else if (mChatActivity != null) {
            activity = mChatActivity;
        }
        if(MXFeatureEngine.getInstance(activity).isSceneGroupEnable() && ConfigManager.getInstance().getBoolean("product_cfg_client_conversation_without_scene")){
            MXCreateChatActivity.startForResult(activity, 1001);
        }else{
            ContactsParams contactsParams = new ContactsParams.Builder().setMode(101).setDeptSelectAble(true).setJudgeImPermission(true).setSelectDeptContainChild(true).build(activity);
            ContactIntentAdapter.getInstance().startContactActivityForResult(activity, contactsParams, 1001);
        }
    }

    /**
     * 启动选择成员的界面以创建密聊
     * @param activity
     */
    public void startNewSecretChat(Activity activity) {
        // The priority is the reverse of startNewChat: the activity passed in is used first, and
        // the registered chat screen only replaces a null argument. With neither, nothing opens.
        // The picker runs in mode 102, without department selection and without selecting oneself,
        // under request code 1002.
        if (activity == null) {
            activity = mChatActivity;
        }

        if(activity == null){
            return;
        }

        ContactsParams contactsParams = new ContactsParams.Builder().setMode(102).setDeptSelectAble(false).setJudgeImPermission(true).setAllowSelectSelf(false).build(activity);
        ContactIntentAdapter.getInstance().startContactActivityForResult(activity, contactsParams, 1002);
    }





    public OnChatPluginFunctionListener getOnChatPluginFunctionListener() {
        return this.onChatPluginFunctionListener;
    }

    public void setOnChatPluginFunctionListener(OnChatPluginFunctionListener onChatPluginFunctionListener) {
        this.onChatPluginFunctionListener = onChatPluginFunctionListener;
    }

    public interface OnChatPluginFunctionListener {
        void onAlbum();

        void onCamera();

        void onVideo();

        void onSolitaire();
    }

    public interface OnChatFinishListener {
        void onBackToChatRoot(Context context);

    }

    public interface OnChatListRefreshListener {
        void onChatListRefresh();
    }

    public interface OnMessageLongClickListener {
        void onMessageLongClick(int type, ConversationMessage mConversationMessage);
    }

    public interface OnHistoryMessageSyncListener {
        void onSyncStart();

        void onSyncComplete();
    }

    public interface OnUpdateAvatarListener {
        void updateUserAvatar(String avatar);
    }

    /**
     * 类描述： 聊天界面状态的改变监听器
     */
    public interface ChatStatesChangeListener {
        /**
         * 为ChatActivity设置当前的headerView
         * 
         * @param conversation （传进来的conversation可能为空，注意使用时，判断conversation！=null）
         */
        void onInitHeaderView(Context context, ChatConversation conversation, ChatCallBack callBack);

        /**
         * 设置新的MessageAdapter到当前的聊天界面中,覆写该方法,返回值不能为空
         * @param context
         * @param conversation (传进来的conversation可能为空，注意使用时，判断conversation！=null）
         * @return 对应的MessageAdapter
         */
        MXChatMessageInterceptor onInitMessageAdapter(Context context, ChatConversation conversation);
    }

    /**
     * 类描述： 会话文本消息的发送器
     */
    public interface IConversationSender {
        /**
         * 通过这个方法来发送文本消息
         * @param text
         */
        void sendTextMessage(String text);
    }

    public interface ChatItemNotifier {
        void refreshChatUnReadCount(int count);
    }

    /**
     * 类描述： 会话插件的消息拦截器
     */
    public interface ChatMessageValidateListener {
        /**
         * 控制该消息是否需要验证显示
         * @param message 为会话消息
         * @return
         */
        boolean isMessageValidate(MXMessage message);
    }

    public interface OnSecretClickListener {
        void onChatHeaderSecretClick();
    }

    public interface OnArbitrarilySelectLocationListener {
        void onSelectLocation(LocationInfo location);

        void onPositioningFailure();
    }

    /**
     * 第三方回调接口
     */
    public interface OnChatFileDownLoadListener {
        /**
         * 开始下载文件
         * @param localFilePath 本地存储路径
         */
        void onFileDownLoadStart(String localFilePath);

        /**
         * 下载进度
         * @param localFilePath 本地存储路径
         * @param progress 完成百分比
         */
        void onFileDownLoadProgress(String localFilePath, double progress);

        /**
         * 下载完成
         * @param localFilePath 本地存储路径
         */
        void onFileDownLoadComplete(String localFilePath);

        /**
         * 下载失败
         * @param error 具体信息
         */
        void onFileDownLoadError(String error);
    }

    public interface setMapAdapter {
        void setAdapter();
    }

    public interface OnNotifyMessageArriveListener {
        /**
         * 对于某个conversationId的通知消息而言，是否可以显示
         * @param context
         * @param conversationId
         * @return
         */
        boolean isNotifyMessageValid(Context context, int conversationId);
    }

    /**
     * 会话头部显示的View的提供接口
     */
    public interface OnHeaderDisplayListener {
        /**
         * 返回一个你期望的View 在这里也可以控制显示条件
         * @param conversation
         * @return
         */
        View getView(MXConversation conversation);
    }

    /**
     * 首页导航按钮控制接口
     */
    public interface HomeScreenBackListener {
        /**
         * 首页返回回调
         * @return 返回的事件是否被触发，消耗掉了返回键的事件。
         */
        boolean onBack(Context context);
    }

    public interface OnlineStatusChangeListener {
        /**
         * 根据PC在线状态设置新消息提醒
         * @param status
         */
        void muteNewMessageNotification(PCOnlineStatus status);
    }

    public interface ShareListener {
        public void onSuccess();

    }

    public interface OnArticleMessageClickLstener {
        public boolean onClick(String articleTitle, String articleUrl, String digest);

    }

    public interface OnMapAdapterRefreshListener {
        void beforeAdapterRefreshed(boolean searchByInputCharacter);

        void onInputAdapterRefreshed(List<MXLocationData> mxLocationDatas);

        void onAdapterRefreshed(List<MXLocationData> mxLocationDatas, int selectPos);

    }

    public interface OnMapListItemClickListener {
        void onMapItemClick(double latitude, double longitude, boolean fromMessage);

        void onPageNumerChangeListener(int pageNumer);
    }

    public interface OnSystemSettingAudioInCallModeListener {
        /**
         * @param isCallMode
         *            是否是通话模式
         */
        void playVoiceMode(boolean isCallMode);
    }

    public interface CustomConversationClickListener {
        void onClick(Context context, String uniqueKey);
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    public interface CloseSecretChatListener {
        void closeSecretChat();
    }

    public interface OnChatUpdateListener {
        void onChatUpdate(Context context);
    }

    private OnSystemSettingAudioInCallModeListener onSystemSettingAudioInCallModeListener;

    public void setOnSystemSettingAudioInCallModeListener(
            OnSystemSettingAudioInCallModeListener onSystemSettingAudioInCallModeListener) {
        this.onSystemSettingAudioInCallModeListener = onSystemSettingAudioInCallModeListener;
    }

    public OnSystemSettingAudioInCallModeListener getOnSystemSettingAudioInCallModeListener() {
        return onSystemSettingAudioInCallModeListener;
    }

    public interface OnMailUnreadCountChangedListener {

        /**
         * 通知邮件未读数改变
         * @param unreadCount 未读邮件数
         */
        void onMailUnreadCountChanged(int unreadCount);

    }

    public interface OnMailUnReadNumListener {
        void handleUnReadNum(int unreadNum);
    }

    public Map<String, MXChatPlugin> getChatPlugins() {
        return mChatPlugins;
    }

    public boolean isSpeakerClosed(Context context, String ocuID) {
        return ChatController.getInstance().isSpeakerClosed(context, ocuID);
    }

    public String getReplyDraft(int key) {
        // Returns null when no draft was stored under the key.
        return replyDetailDraftMap.get(key);
    }

    public String getLocationMessageId() {
        return locationMessageId;
    }

    public void setLocationMessageId(String id) {
        this.locationMessageId = id;
    }

    /**
     * 设置当前界面是否需要隐藏右侧的按钮。
     * @param hideHeaderRightButton
     */
    public void setHideHeaderRightButton(boolean hideHeaderRightButton) {
        this.isHideHeaderRightButton = hideHeaderRightButton;
    }

    /**
     * 获取当前界面是否需要隐藏右侧的按钮。
     * @return
     */
    public boolean isHideHeaderRightButton() {
        return this.isHideHeaderRightButton;
    }

    private Map<String, OnChatFileDownLoadListener> onChatFileDownLoadListenerMaps = new HashMap<String, ChatManager.OnChatFileDownLoadListener>();

    public void addOnChatFileDownLoadListener(String key, OnChatFileDownLoadListener listener) {
        // Holds one listener per key; a second registration under the same key replaces the first.
        onChatFileDownLoadListenerMaps.put(key, listener);
    }

    public Collection<OnChatFileDownLoadListener> getOnChatFileDownLoadListener() {
        // Returns the live values view of the map, so later add and remove calls show through it.
        return onChatFileDownLoadListenerMaps.values();
    }

    public void removeChatFileDownLoadListener(String key) {
        onChatFileDownLoadListenerMaps.remove(key);
    }
    public IConversationSender getConversationSender() {
        return conversationSender;
    }

    public void setConversationSender(IConversationSender sender) {
        conversationSender = sender;
    }

    public void addReplyDraft(int key, String json) {
        // Replaces any draft already stored under the key.
        replyDetailDraftMap.put(key, json);
    }

    /**
     * 发送插件消息。rootConversation大于0时回复该会话，否则交由插件界面处理。
     * skipAutoEnter为true时不自动打开该会话，否则打开该会话。
     */
    public void sendChatPluginCustomMessage(final Context activity, final int sender_id, final int rootConversation,
            final String messageType, final String messageBody, final boolean skipAutoEnter,
            final CallbackContext callback) {
        // Works in two modes. With a positive rootConversation, the message goes straight to that
        // conversation, looked up with sender_id as the user, and a missing conversation fails the
        // JS callback. Otherwise the callback is parked with the web manager and the message is
        // handed to ChatController with the callback id, so the later answer can be matched to
        // this call.
        MXChatPluginMessge pluginMessge = new MXChatPluginMessge(messageType, messageBody);
        if (rootConversation > 0) {
            Conversation conversation = ChatController.getInstance().getConversationByID(activity, rootConversation,
                    sender_id);
            if (conversation == null) {
                callback.error("无法找到会话");
                return;
            }
            // Both success paths report the conversation id to the callback and then, unless
            // skipAutoEnter is true, open it through autoEnterChatOpenSelf with scenario 1000.
            // Reply success also refreshes the list, broadcasts a refresh to the conversation
            // screen and updates the stored last message for the current identity.
            ConversationMessageSender.FileProgressListener sendListener = new ConversationMessageSender.FileProgressListener() {

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                    ChatSettings.getInstance().markDirty();
                    callback.success(conversation.getConversation_id());
                    if (skipAutoEnter == false)
                        autoEnterChatOpenSelf(activity, conversation.getConversation_id(), 1000);
                }

                @Override
                public void onMessageSendFail(MXError error) {
                    callback.error(error.getMessage());

                }

                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                    ChatSettings.getInstance().markDirty();
                    ChatController.getInstance().refreshChatList(activity);
                    ConversationActivity.sendRefreshBroadcast(activity, true);
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    ChatController.getInstance().updateConversationLastMessageByConversationID(activity,
                            conversation.getConversation_id(), account.getCurrentIdentity().getId());
                    callback.success(conversation.getConversation_id());
                    if (skipAutoEnter == false)
                        autoEnterChatOpenSelf(activity, conversation.getConversation_id(), 1000);
                }

                @Override
                public void onFileProgressUpdate(ConversationMessage message, UploadChunker uploadChunker) {
                }
            };
            ChatController.getInstance().sendPluginMessage(pluginMessge, activity, conversation, sender_id, sendListener);
        } else {
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callback);
            ChatController.getInstance().sendPluginMessage(pluginMessge, activity, callback.getCallbackId());
        }
    }

    /**
     * 
     * @param activity activity界面
     * @param sender_id 发送者id
     * @param rootConversation 要回复的conversation的id
     * @param messageType 消息类型
     * @param messageBody 发送的信息内容
     */
    public void sendChatPluginMessage(final Context activity, final int sender_id, final int rootConversation,
            String messageType, String messageBody) {
        // Variant of sendChatPluginCustomMessage with no callback and no auto-open. A positive
        // rootConversation is looked up with sender_id as the user and passed straight to the
        // sender; otherwise ChatController gets null as the callback id.
        MXChatPluginMessge pluginMessge = new MXChatPluginMessge(messageType, messageBody);
        if (rootConversation > 0) {
            Conversation conversation = ChatController.getInstance().getConversationByID(activity, rootConversation,
                    sender_id);

            // Only bookkeeping runs on success, and a failure is ignored.
            ConversationMessageSender.FileProgressListener sendListener = new ConversationMessageSender.FileProgressListener() {

                @Override
                public void onNewConversationSuccess(Conversation coversation) {
                    ChatSettings.getInstance().markDirty();
                }

                @Override
                public void onMessageSendFail(MXError error) {
                }

                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                    ChatSettings.getInstance().markDirty();
                    ChatController.getInstance().refreshChatList(activity);
                    ConversationActivity.sendRefreshBroadcast(activity, true);
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    ChatController.getInstance().updateConversationLastMessageByConversationID(activity,
                            conversation.getConversation_id(), account.getCurrentIdentity().getId());

                }

                @Override
                public void onFileProgressUpdate(ConversationMessage msg, UploadChunker uploadChunker) {
                }
            };
            ChatController.getInstance().sendPluginMessage(pluginMessge, activity, conversation, sender_id, sendListener);
        } else {
            ChatController.getInstance().sendPluginMessage(pluginMessge, activity, null);
        }
    }

    /**
     * 根据会话和uid及其他信息发送通话消息
     * @param context
     * @param sender_id
     * @param rootConversationId
     * @param rootConversationKey
     * @param messageType
     */
    public void updateCallMessage(final Context context, final int sender_id, final int rootConversationId,
            final String rootConversationKey, final String messageType) {
        // Sends a call message into a conversation that may not be stored yet. With id 0, it asks
        // the server for the conversation by rootConversationKey, syncs it into the database and
        // then sends. With any other id, it uses the local row, or fetches it by id and network
        // when the row is missing. messageType becomes the body of the plugin message.
        UserAccount networkUserAccount = MXCacheManager.getInstance().getCurrentUser();
        if (networkUserAccount == null) {
            return;
        }

        UserIdentity currentIdentity = networkUserAccount.getCurrentIdentity();
        int networkId = networkUserAccount.getCurrentIdentity().getNetwork_id();
        final int current_user_id = currentIdentity.getId();
        if (rootConversationId == 0) {
            if (!ChatDatabase.getInstance(context).hasConversation(rootConversationId, current_user_id)) {

                WBViewCallBack callBack = new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object data) {
                        super.success(data);
                        if (data == null) {
                            return;
                        }
                        Conversation conversation = (Conversation) data;
                        ChatDatabase.getInstance(context).syncConversation(conversation, true);
                        // The fetched conversation must be in mConversation before
                        // sendChatVideoMessage runs, because that method reads the field instead
                        // of taking a parameter.
                        assignConversationTo(ChatManager.this, conversation);

                        sendChatVideoMessage(context, sender_id, current_user_id, messageType);
                    }

                };
                ConversationService conversationService = new ConversationService();
                conversationService.getSingleConversation(rootConversationKey, callBack);
            }
        } else {
            mConversation = getConversationByID(context, rootConversationId, current_user_id);
            if (mConversation == null) {
                MXLog.log("mxdebug", "---> [ChatManager][updateCallMessage](getConversationInfo) userIdsOnly false");

                ConversationService mConversationService = new ConversationService();
                WBViewCallBack callBack = new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object data) {

                        // A null result shows a fetch-failure toast, using the callback's own
                        // context, and sends nothing.
                        if (data == null) {
                            WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_conversation_get_fail),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        Conversation conversation = (Conversation) data;
                        // Unlike the key-based fetch above, this path does not sync the
                        // conversation into the database before sending.
                        assignConversationTo(ChatManager.this, conversation);
                        sendChatVideoMessage(context, sender_id, current_user_id, messageType);
                    }
                };
                mConversationService.updateConversationFlag(rootConversationId, networkId, callBack);
            } else {
                sendChatVideoMessage(context, sender_id, current_user_id, messageType);
            }
        }
    }

    /**
     * Static setter that the anonymous callbacks in updateCallMessage use to store the fetched
     * conversation on this manager.
     */
    private static void assignConversationTo(ChatManager manager, Conversation conversation) {
        manager.mConversation = conversation;
    }

    /**
     * The conversation that the next sendChatVideoMessage writes into. Every branch of
     * updateCallMessage assigns it just before sending.
     */
    private Conversation mConversation;

    /**
     * Stores the message locally before sending. The plugin message is built for mConversation,
     * its local sort id is cleared, and it is inserted to obtain a row id. It is then set as the
     * conversation's last message and added to MessageCache. A conversation in state 2 moves to
     * state 3 and is saved, and only then is the message queued with queueDraftSend.
     */
    private void sendChatVideoMessage(final Context context, int senderId, int currentUserId, String messageBody) {

        // 创建消息
        final ConversationMessage conversationMessage = createNewPluginMessage(context, mConversation, senderId, messageBody);
        conversationMessage.setLocalSortId(null);
        ChatDatabase mDatabase = ChatDatabase.getInstance(context);
        int messageId = mDatabase.insertMessage(conversationMessage);
        conversationMessage.setId(messageId);

        mDatabase.updateConversationLastMessage(conversationMessage, mConversation.getConversation_id(), currentUserId);
        if (mConversation.getState() == 2) {
            mConversation.setState(3);
            mDatabase.updateConversationState(mConversation);
        }
        ChatSettings.getInstance().markDirty();
        MessageCache.getInstance().addMessage(conversationMessage);

        ConversationMessageSender.FileProgressListener sendListener = new ConversationMessageSender.FileProgressListener() {

            @Override
            public void onNewConversationSuccess(Conversation coversation) {
                // When sending created the conversation, the page id is cleared and ChatSettings
                // switches its selection to the new conversation. A message-refresh broadcast and
                // a list refresh follow.
                ChatSettings.getInstance().clearPageId();
                ChatSettings.getInstance().setSelectedIndex(coversation.getConversation_id());
                Intent intent = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                ChatController.getInstance().refreshChatList(context);
                ChatSettings.getInstance().markDirty();
            }

            @Override
            public void onMessageSendFail(MXError error) {
                // On failure, the stored copy is read again by local id. If its state is already
                // 0, the in-memory message is set to 0 too; otherwise, including when no row is
                // found, it becomes 2. Only the in-memory object changes here.
                ConversationMessage msg = ChatDatabase.getInstance(context).getMessageByLocalId(
                        String.valueOf(conversationMessage.getLocal_id()), conversationMessage.getCurrent_user_id());
                if (msg != null && msg.getMessageSendState() == 0) {
                    conversationMessage.setMessageSendState(0);
                } else {
                    conversationMessage.setMessageSendState(2);
                }
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                Intent intent = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                ChatController.getInstance().refreshChatList(context);
                ChatSettings.getInstance().markDirty();
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage msg, UploadChunker uploadChunker) {
            }
        };

        ConversationMessageSender.getInstance().queueDraftSend(context, mConversation, conversationMessage, sendListener);

    }

    /**
     * 判断会话的最新消息是否为应用消息
     * @param context 上下文
     * @param conversation 当前会话实体类
     * @return
     */
    public boolean isAppMessage(Context context, Conversation conversation) {
        // Returns true only when the message that ConversationService fetches for the conversation
        // has type app_message. A missing message counts as false.
        ConversationService mConversationService = new ConversationService();
        ConversationMessage message = mConversationService.getConversationMessage(context,
                conversation.getConversation_id());
        if (message == null) {
            return false;
        }
        if ("app_message".equals(message.getMessage_type())) {
            return true;
        }

        return false;
    }

    // 将分享链接作为消息发送到指定会话，并保存在本地
    public void shareToChatAuto(final Context context, int conversationId, ShareLink shareLink,final MXJsonCallBack callback) {
        // Each failed precondition (no user, no identity, unknown conversation) reports through
        // callback.onFail and stops before anything is written.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {

            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callback.onFail(error);
            return;
        }

        UserIdentity userIdentity = currentUser.getCurrentIdentity();
        if (userIdentity == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callback.onFail(error);
            return;
        }

        int current_user_id = userIdentity.getId();

        ChatDatabase database = ChatDatabase.getInstance(context);
        Conversation tempConversation = database.getConversation(conversationId, current_user_id);

        if (tempConversation == null) {

            MXError error = new MXError();
            error.setMessage("该会话不存在");
            callback.onFail(error);
            return;

        }

        // Built as an outgoing share_link from the conversation's current user, with send state 1,
        // a message id taken from the object's hashCode and a local id with the a_ prefix.
        ConversationMessage tempMessage = new ConversationMessage();
        tempMessage.setShareLink(shareLink);
        tempMessage.convertShareGraphJson();
        tempMessage.setMessage_type("share_link");
        tempMessage.setConversation_id(tempConversation.getConversation_id());
        tempMessage.setCurrent_user_id(tempConversation.getCurrent_user_id());
        tempMessage.setSender_id(tempConversation.getCurrent_user_id());
        tempMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        tempMessage.setMessageSendState(1);
        tempMessage.setMessage_id(tempMessage.hashCode());
        tempMessage.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        tempMessage.setLocalSortId(null);

        // The message is inserted and set as the conversation's last message before sending, and
        // state 2 moves to 3 as in sendChatVideoMessage.
        int tempID = database.insertMessage(tempMessage);

        tempMessage.setId(tempID);

        database.updateConversationLastMessage(tempMessage, tempConversation.getConversation_id(), current_user_id);
        if (tempConversation.getState() == 2) {
            tempConversation.setState(3);
            database.updateConversationState(tempConversation);
        }
        // The message goes into MessageCache only when the target is the selected conversation and
        // the selection is not -999. It is added at the head when message_order is DESC in any
        // letter case, and at the tail otherwise.
        int selectChatID = ChatSettings.getInstance().getSelectedIndex();
        if (selectChatID != -999
                && tempConversation.getConversation_id() == selectChatID) {
            if ("DESC".equalsIgnoreCase(tempConversation.getMessage_order())) {
                MessageCache.getInstance().addMessageAtHead(tempMessage);
            } else {
                MessageCache.getInstance().addMessage(tempMessage);
            }
        }

        // Success marks ChatSettings dirty and calls onSuccess, and failure passes the error to
        // onFail. Creating a new conversation reports nothing.
        ConversationMessageSender.FileProgressListener sendListener = new ConversationMessageSender.FileProgressListener() {


            @Override
            public void onNewConversationSuccess(Conversation coversation) {
            }

            @Override
            public void onMessageSendFail(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                ChatSettings.getInstance().markDirty();
                callback.onSuccess();
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage msg, UploadChunker uploadChunker) {
            }
        };

        ConversationMessageSender.getInstance().sendAsCopy(context, tempConversation, tempMessage, sendListener);

    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    public ShareListener getShareListener() {
        return this.shareListener;
    }

    public void setOnArticleMessageClickLstener(OnArticleMessageClickLstener listener) {
        this.onArticleMessageClickLstener = listener;
    }

    public OnArticleMessageClickLstener getOnArticleMessageClickLstener() {
        return this.onArticleMessageClickLstener;
    }

    public void setOnArbitrarilySelectLocationListener(OnArbitrarilySelectLocationListener listener) {
        this.onArbitrarilySelectLocationListener = listener;
    }

    public OnArbitrarilySelectLocationListener getOnArbitrarilySelectLocationListener() {
        return this.onArbitrarilySelectLocationListener;
    }

    private OnSecretClickListener onSecretClickListener;

    public void setOnSecretClickListener(OnSecretClickListener onSecretClickListener) {
        this.onSecretClickListener = onSecretClickListener;
    }

    public OnSecretClickListener getOnSecretClickListener() {
        return this.onSecretClickListener;
    }

    public OnlineStatusChangeListener getOnlineStatusChangeListener() {
        return onlineStatusChangeListener;
    }

    public void switchNetwork(int networkID) {
        // Forwards to the registered network switch listener; without one, the call does nothing.
        if (this.networkSwitchListener != null) {
            this.networkSwitchListener.switchNetwork(networkID);
        }
    }

    /**
     * Package-private, so only code in this package can install the listener.
     */
    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        
        this.networkSwitchListener = networkSwitchListener;
        
    }
    
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    public String getTabLaunchAppId(String tabLayoutId) {
        String launchUrl = tabLayoutId;
        if (TextUtils.isEmpty(launchUrl)) {
            return null;
        }
        if (launchUrl.startsWith("launchApp://") == false) {
            return null;
        } else {
            String[] dataArry = launchUrl.split("launchApp://");
            if (dataArry == null || dataArry.length < 2)
                return null;
            else {
                return dataArry[1];
            }
        }

    }

    // 判断是否需要隐藏主页的header
    public boolean isNeedHideMainHeader(Context context, String currentAppId) {
        // Matches the app id exactly, with case, against the mx_tab_hide_native_header_apps
        // string-array resource. An empty id or an empty array gives false.
        if (TextUtils.isEmpty(currentAppId))
            return false;
        String[] needHideHeaderAppids = context.getResources().getStringArray(R.array.mx_tab_hide_native_header_apps);
        if (needHideHeaderAppids == null || needHideHeaderAppids.length == 0)
            return false;
        for (int i = 0; i < needHideHeaderAppids.length; i++) {
            String appId = needHideHeaderAppids[i];
            if (TextUtils.equals(currentAppId, appId)) {
                return true;
            }
        }
        return false;
    }
    

    
}
