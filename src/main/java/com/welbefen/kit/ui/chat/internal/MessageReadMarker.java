package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.MessageCache;
import unnamed.StringUtils2;

public class MessageReadMarker {
    private static MessageReadMarker instance;

    private static Object lock = new Object();
    private HashMap<Integer, ConversationMessage> messageMarkMap =
        new HashMap<>();
    private HashMap<Integer, List<ConversationMessageReadInfo>> messageReadInfoMap =
        new HashMap<>();

    Throttle throttle = new Throttle(1, 1000, 2000, true);

    public static MessageReadMarker getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MessageReadMarker();
            }
        }
        return instance;
    }

    /**
     * 本地消息更新：用来同步server和本地数据的read状态
     */
    private void markLocalMessage(final Context context,
                                  final List<Integer> serverIds,
                                  final int fromMessageId,
                                  final List<ConversationMessage> localMessages) {
        MXLog.log("mxdebug",
                  "[MessageReadMarker][markLocalMessage](Slow) mark local message "
                      + "start {} ",
                  WBSysUtils.threadBelongTo());

        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (serverIds == null || serverIds.isEmpty()) {
                    MXLog.log("mxmessage", "[MessageReadMarker]"
                        + "[markLocalMessage] server ids is empty");
                    return;
                }

                MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage]"
                    + "from server id: " + StringUtils2.joinWithComma(serverIds));

                UserAccount userAccount =
                    MXCacheManager.getInstance().getCurrentUser();

                if (userAccount == null || userAccount.getCurrentIdentity()
                    == null) {
                    return;
                }

                if (localMessages == null || localMessages.isEmpty()) {
                    MXLog.log("mxmessage", "[MessageReadMarker]"
                        + "[markLocalMessage] local unread result is empty");
                    return;
                }

                MXLog.log("mxmessage", "[MessageReadMarker]"
                    + "[markLocalMessage] local unread msg result size: "
                    + localMessages.size());

                List<Integer> needUpdateLocalMessageIds = new ArrayList<>();

                for (ConversationMessage localMessage : localMessages) {

                    MXLog.log("mxmessage", "[MessageReadMarker]"
                        + "[markLocalMessage] local msg id:"
                        + localMessage.getMessage_id());

                    /**
                     * 这里忽略来自服务器的from_message_id小的消息
                     */
                    if (fromMessageId != -1
                        && localMessage.getMessage_id() < fromMessageId) {
                        MXLog.log("mxmessage", "[MessageReadMarker]"
                            + "[markLocalMessage] message is smaller than server "
                            + "from_message_id and ignore {} ",
                                  localMessage.getMessage_id());
                        continue;
                    }

                    /**
                     * 如果本地消息不存在于服务器接口未读中，则认为该消息漏掉了
                     * 这里只用更新本地
                     */
                    if (!serverIds.contains(localMessage.getMessage_id())) {
                        localMessage.setUnread(false);
                        needUpdateLocalMessageIds.add(localMessage.getMessage_id());
                        MXLog.log("mxmessage", "[MessageReadMarker]"
                            + "[markLocalMessage] need update local id:"
                            + localMessage.getMessage_id());
                    }

                }
                if (!needUpdateLocalMessageIds.isEmpty()) {
                    ChatDatabase.getInstance(context).markMessagesRead(needUpdateLocalMessageIds);

                    for (Integer needSyncServerId : needUpdateLocalMessageIds) {
                        ConversationMessage needSvrSyncLocalMsg =
                            ChatDatabase.getInstance(
                                context).getMessageById(String
                                                            .valueOf(needSyncServerId),
                                                        userAccount
                                                            .getAccount_id());
                        if (needSvrSyncLocalMsg != null
                            && needSvrSyncLocalMsg.isSecretChat()) {
                            ChatDatabase.getInstance(context).updateMessageReadTime(needSvrSyncLocalMsg.getMessage_id(),
                                                                                    System.currentTimeMillis(),
                                                                                    userAccount.getAccount_id());
                        }
                    }
                }
                MXPreferenceEngine.getInstance(context).saveLastUnreadMessageID(userAccount.getAccount_id(),
                                                                                serverIds
                                                                                    .get(
                                                                                        0));

                MXLog.log("mxdebug",
                          "[MessageReadMarker][markLocalMessage](Slow) mark "
                              + "local message end {} ",
                          WBSysUtils.threadBelongTo());
            }
        });
    }

    public void clearMessageReadReceipt() {
        UserAccount mUser = MXCacheManager.getInstance().getCurrentUser();

        if (null != mUser && mUser.getCurrentIdentity() != null) {
            HashMap<Integer, List<ConversationMessageReadInfo>> messageReadMap = new HashMap<>();
            messageReadMap.put(mUser.getCurrentIdentity().getId(), null);
            MessageReadMarker.getInstance().setMessageReadInfoMap(messageReadMap);
        }
    }

    public void destroySyncAfterMarkRead(Context mContext, ConversationMessage message, String topicId, boolean isGroupChat, boolean is_destroy_after_read,
            boolean isBurnAfterReading) {

        if (!isMessageNeedMarkRead(isGroupChat,
                                   isBurnAfterReading) && !is_destroy_after_read) {
            return;
        }

        if (!message.isUnread()) {
            return;
        }

        UserAccount userAccount = MXCacheManager.getInstance()
            .getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        if (message.getSender_id() == userAccount.getCurrentIdentity().getId()) {
            return;
        }

        synchronized (lock) {
            if (messageMarkMap.containsKey(message.getMessage_id())) {
                return;
            }

            messageMarkMap.put(message.getMessage_id(), message);
        }
        doMarkRead(mContext, is_destroy_after_read, topicId, true);
    }

    public void doMarkRead(final Context context, final boolean isVasActive,
                           final String topicId, final boolean is_destroy_after_read) {
        MessageMarkThrottleTask doMarkTask =
            new MessageMarkThrottleTask("notify", context) {
                @Override
                public void run() {
                    try {

                        List<Integer> messageIds = new ArrayList<Integer>();

                        UserAccount userAccount =
                            MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount == null
                            || userAccount.getCurrentIdentity() == null) {
                            return;
                        }
                        synchronized (lock) {
                            for (Map.Entry<Integer, ConversationMessage> entry : messageMarkMap
                                .entrySet()) {

                                messageIds.add(entry.getKey());

                            }
                        }

                        if (!messageIds.isEmpty()) {
                            ChatDatabase
                                .getInstance(context)
                                .insertMarkReadMessages(
                                    userAccount.getCurrentIdentity()
                                        .getId(), messageIds);
                        }

                        List<Integer> preWriteMessageIds = ChatDatabase
                            .getInstance(context)
                            .getMessageMarkerIds(
                                userAccount.getCurrentIdentity()
                                    .getId());

                        if ((preWriteMessageIds == null || preWriteMessageIds
                            .isEmpty()) && !is_destroy_after_read) {
                            return;
                        }

                        setMarkList(preWriteMessageIds);

                        StringBuffer messageIdString = new StringBuffer();

                        for (Integer messageId : preWriteMessageIds) {
                            messageIdString.append(messageId.intValue() + ",");
                        }

                        if (messageIdString.length() > 0) {
                            messageIdString = messageIdString
                                .deleteCharAt(messageIdString.length() - 1);
                        }

                        ConversationService conversationService = new ConversationService();

                        conversationService
                            .markMessagesReceipt(
                                messageIdString.toString()
                                , topicId, is_destroy_after_read
                                , isVasActive
                                , new WBViewCallBack(context) {
                                    @Override
                                    public void failure(MXError error) {
                                        messageMarkMap.clear();
                                    }

                                    @Override
                                    public void success(Object obj) {
                                        synchronized (lock) {
                                            List<Integer> messageIds = (List<Integer>) obj;
                                            if (messageIds != null
                                                && !messageIds.isEmpty()) {
                                                for (Integer messageId : messageIds) {
                                                    messageMarkMap.remove(messageId);
                                                }

                                                UserAccount userAccount =
                                                    MXCacheManager
                                                        .getInstance()
                                                        .getCurrentUser();
                                                if (userAccount == null
                                                    || userAccount
                                                    .getCurrentIdentity() == null) {
                                                    return;
                                                }

                                                ChatDatabase
                                                    .getInstance(
                                                        context)
                                                    .deleteMarkReadMessages(
                                                        userAccount
                                                            .getCurrentIdentity()
                                                            .getId(),
                                                        messageIds);

                                                MXLog.log("mxmessage", "[MessageReadMarker]"
                                                    + " doMarkRead messageIDs"
                                                    + " is" + " " + StringUtils2
                                                              .joinWithComma(messageIds));

                                                ChatDatabase
                                                    .getInstance(
                                                        context)
                                                    .markMessagesRead(
                                                        messageIds);

                                                /* 只按第一条能查到的消息所在会话刷新一次 */
                                                for (Integer messageId : messageIds) {
                                                    ConversationMessage tempMessage =
                                                        ChatDatabase
                                                            .getInstance(
                                                                context)
                                                            .getLatestMessage(
                                                                String
                                                                    .valueOf(messageId),
                                                                userAccount
                                                                    .getCurrentIdentity()
                                                                    .getId());
                                                    if (tempMessage == null) {
                                                        continue;
                                                    }

                                                    MessageCache.getInstance().markConversationMessagesRead(context,
                                                                       tempMessage
                                                                           .getConversation_id(),
                                                                       messageIds);
                                                    Intent intent = new Intent(
                                                        "com.welbefen.action.message.refresh");
                                                    intent.putExtra(
                                                        "updateUnreadStatus",
                                                        true);
                                                    context.sendBroadcast(
                                                        intent,
                                                        MXKit.getInstance()
                                                            .getAppSignaturePermission());
                                                    break;
                                                }
                                            } else {
                                                return;
                                            }
                                        }
                                        super.success(obj);
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

        throttle.execute(doMarkTask);
    }

    public HashMap<Integer, List<ConversationMessageReadInfo>> getMessageReadInfoMap() {
        return messageReadInfoMap;
    }

    public boolean isMessageMarkReadEnable() {

        UserAccount userAccount =
            MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        WBNetWorkPreferences networkPreferences = MXCacheManager
            .getInstance()
            .getNetWorkPreferences()
            .get(userAccount.getAccount_id() + ""
                     + userAccount.getCurrentIdentity()
                     .getNetwork_id() + "");

        if (networkPreferences == null) {
            return false;
        }
        return networkPreferences.isMessageReceiptEnable();
    }

    /* 阅后即毁或者读回执关闭的不需要阅读标识 */

    public boolean isMessageNeedMarkRead(boolean isGroupChat,
                                         boolean isBurnAfterReading) {
        if (!isMessageMarkReadEnable()) {
            return false;
        }
        if (isBurnAfterReading) {
            return false;
        }
        return true;
    }

    public void markRead(Context context, int id, boolean isGroupChat, boolean is_destroy_after_read, boolean isBurnAfterReading) {
        if (!isMessageNeedMarkRead(isGroupChat, isBurnAfterReading) && !is_destroy_after_read) {
            return;
        }

        UserAccount userAccount = MXCacheManager.getInstance()
            .getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        ConversationMessage message = ChatDatabase.getInstance(context)
            .getLatestMessage(String.valueOf(id),
                              userAccount.getCurrentIdentity().getId());

        markRead(context, message, isGroupChat, is_destroy_after_read, isBurnAfterReading);
    }

    public void pullUnread(final Context context) {
        MXLog.log("mxdebug",
                  "[MessageReadMarker][pullUnread](Slow) pull unread "
                      + "start {} ",
                  WBSysUtils.threadBelongTo());
        if (!isMessageMarkReadEnable()) {
            return;
        }
        UserAccount userAccount =
            MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        final List<ConversationMessage> unreadMessages =
            ChatDatabase.getInstance(context).queryUnreadMessages(userAccount
                                                                      .getCurrentIdentity()
                                                                      .getId(),
                                                                  800);
        if (unreadMessages == null || unreadMessages.isEmpty()) {
            return;
        }
        ConversationMessage fromMessage =
            unreadMessages.get(unreadMessages.size() - 1);
        ConversationMessage toMessage = unreadMessages.get(0);

        int fromId = -999;
        int toId = -999;
        if (fromMessage != null) {
            fromId = fromMessage.getMessage_id();
        }
        if (toMessage != null) {
            toId = toMessage.getMessage_id();
        }

        ConversationService conversationService =
            new ConversationService();
        MXLog.log("mxdebug",
                  "[MessageReadMarker][pullUnread](Slow) pull unread "
                      + "sync to server start {} ",
                  WBSysUtils.threadBelongTo());
        conversationService.pullUnreadMessages(fromId, toId, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                MXLog.log("mxdebug",
                          "[MessageReadMarker][pullUnread](Slow) pull "
                              + "unread sync to server end {} ",
                          WBSysUtils.threadBelongTo());
                JSONObject unreadResultObj = ((JSONObject) obj);
                int fromMessageId = -1;
                if (unreadResultObj.containsKey("from_message_id")) {
                    fromMessageId = unreadResultObj.getIntValue("from_message_id");
                }
                MXLog.log("mxdebug",
                          "[MessageReadMarker][pullUnread](Slow) server"
                              + " fromMessageId is {}",
                          fromMessageId);
                JSONArray unreadJSONArray =
                    unreadResultObj.getJSONArray("unread");
                List ids = new ArrayList<Integer>();
                for (Object unreadId : unreadJSONArray) {
                    ids.add(unreadId);
                }

                markLocalMessage(context, ids, fromMessageId, unreadMessages);
                super.success(obj);
            }
        });
    }

    public void setMessageReadInfoMap(HashMap<Integer, List<ConversationMessageReadInfo>> messageReadInfoMap) {
        this.messageReadInfoMap = messageReadInfoMap;
    }

    public void markRead(Context context, ConversationMessage message, boolean isGroupChat, boolean is_destroy_after_read, boolean isBurnAfterReading) {
        if (!isMessageNeedMarkRead(isGroupChat, isBurnAfterReading) && !is_destroy_after_read) {
            return;
        }

        if (!message.isUnread()) {
            return;
        }

        UserAccount userAccount = MXCacheManager.getInstance()
            .getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        if (message.getSender_id() == userAccount.getCurrentIdentity().getId()) {
            return;
        }

        synchronized (lock) {
            if (messageMarkMap.containsKey(message.getMessage_id())) {
                return;
            }

            messageMarkMap.put(message.getMessage_id(), message);
        }
        doMarkRead(context, is_destroy_after_read, null, false);
    }

}
