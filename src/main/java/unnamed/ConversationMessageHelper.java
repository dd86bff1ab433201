package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.bean.MailAttachmentOutInfo;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.mail.MailAttachmentInfo;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationMessageHelper{

    private static final int MAX_CONTENT_LENGTH = 40;


    private boolean isDuplicate(ConversationMessage message, int insertResult, boolean exist) {
        if (message.getMessage_info() != null) {
            return false;
        }
        return insertResult == -1 || exist;
    }

    private synchronized void handleMessage(Context context, ConversationMessage message) {
        if (message == null) {
            MXLog.log("mxpush", "[CH] handle message is null");
            return;
        }
        MXLog.log("mxpush", "[CH] handle and message  id is {} and seq is {}", message.getMessage_id(), message.getSeq());
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            MXLog.log("mxpush", "[CH] handle currentUser == null message is {}", message.getMessage_id());
            return;
        }
        if ("plugin_message".equals(message.getMessage_type())) {
            message = ChatMessageUtils.handlePluginMessage(context, message);
        }

        if (message.isInvalidate()) {
            MXLog.log("mxpush", "[CH] handle invalidate message is {}", message.getMessage_id());
            return;
        }
        final ConversationService cs = new ConversationService();

        int currentSelectedConversationId = ChatSettings.getInstance()
                .getSelectedIndex();
        ChatDatabase db = ChatDatabase.getInstance(context);
        markVoiceAsNew(context, message);
        checkReadByHistory(message);
        try {
            if (message.isSystem()) {
                List<ConversationMessage> list = new ArrayList<>();
                list.add(message);
                ChatController.getInstance().handleSystemMessage(context, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (TextUtils.equals(message.getMessage_type(), "card_message")) {
                JSONObject object = JSON.parseObject(message.getBody_text());
                AuthUpdater.getInstance().handleCardMessage(context, message, object);
            }
            if (TextUtils.equals(message.getMessage_type(), "composite_message")) {
                AuthUpdater.getInstance().handleCompositeMessage(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ChatController.getInstance().handleFileMessage(context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConversationMessage cachedMessage = db.getLatestMessage(String.valueOf(message.getMessage_id()), message.getCurrent_user_id());
        if (isAlreadyStored(context, cachedMessage, message)) {
            if (message.getReplyMessagesCount() > cachedMessage.getReplyMessagesCount()) {
                MessageCache.getInstance().refreshMessage(message);
                ChatDatabase.getInstance(ContextProvider.getContext()).updateReplyCount(cachedMessage.getMessage_id(), message.getReplyMessagesCount(), currentUser.getAccount_id());
            }
            if (cachedMessage.isOnlyReplyMessage()) {
                message.setOnlyReplyMessage(false);
                ChatDatabase.getInstance(ContextProvider.getContext()).updateMessageFlags(message, currentUser.getAccount_id());
            }
            new ConversationParser().mergeMessages(context, currentUser, message.getReplyMsgList());
            return;
        }
        boolean isExist = false;
        int insertResult = -1;
        MXLog.log("mxpush", "[CH] handle  local_id is {}", message.getLocal_id());
        if (!TextUtils.isEmpty(message.getLocal_id()) && message.getLocal_id().startsWith("a_")) {
            MXLog.log("mxpush", "[CH] handle check local_id, message id is {} , seq is {} , local id is {} , conversation id is {}", message.getMessage_id(), message.getSeq(), message.getLocal_id(), message.getConversation_id());
            isExist = db.isLocalMessageExists(message.getLocal_id(), message.getCurrent_user_id());
            MXLog.log("mxpush", "[CH] handle  exist is {}", isExist);
            if (isExist) {
                MXLog.log("mxpush", "[CH] handle check local_id exist , update message id is {} , seq is {} , local id is {} , conversation id is {}", message.getMessage_id(), message.getSeq(), message.getLocal_id(), message.getConversation_id());
                insertResult = db.updateMessageByLocalId(message, message.getCurrent_user_id());
            } else {
                MXLog.log("mxpush", "[CH] handle check local_id not exist, insert message id is {} , seq is {} , local id is {} , conversation id is {}", message.getMessage_id(), message.getSeq(), message.getLocal_id(), message.getConversation_id());
                insertResult = db.insertPushMessage(message, currentUser.getAccount_id(), false);
            }
        } else {
            MXLog.log("mxpush", "[CH] handle check message_id, message id is {} , seq is {} , conversation id is {}", message.getMessage_id(), message.getSeq(), message.getConversation_id());
            isExist = db.isMessageExists(message.getMessage_id(), message.getCurrent_user_id());
            MXLog.log("mxpush", "[CH] handle  exist is {}", isExist);
            if (isExist) {
                MXLog.log("mxpush", "[CH] handle check message_id exist, update message id is {} , seq is {} , conversation id is {}", message.getMessage_id(), message.getSeq(), message.getConversation_id());
                insertResult = db.updateMessage(message, message.getCurrent_user_id());
            } else {
                MXLog.log("mxpush", "[CH] handle check message_id not exist, insert message id is {} , seq is {} , conversation id is {}", message.getMessage_id(), message.getSeq(), message.getConversation_id());
                insertResult = db.insertPushMessage(message, currentUser.getAccount_id(), false);
            }
        }

        new ConversationParser().mergeMessages(context, currentUser, message.getReplyMsgList());

        if (isExist && insertResult != -1) {
            MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
            int[] info = preferenceEngine.getConversationLastMessageInfo(currentUser);
            int lastMsgSeq = info[1];
            MXLog.log("mxpush", "[CH] handle lastMessageSeq1 = " + lastMsgSeq);
            if (message.getSeq() > lastMsgSeq) {
                MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(message.getMessage_id(), message.getSeq(), currentUser.getAccount_id());
            }
        }
        MXLog.log("mxpush", "[CH] handle  message insertResult is {} id is {} and seq is {}", insertResult, message.getMessage_id(), message.getSeq());
        if (isDuplicate(message, insertResult, isExist)) {
            MXLog.log("mxpush", "[CH] handle dup message is {}", message.getMessage_id());
            MXLog.log("mxmessage", "[push] msg  insert fail  id  is {}", message.getMessage_id());
            if (isExist && insertResult != -1) {
                removeDuplicateMessage(context, message);
            }
            return;
        }
        //消息消费（分发）
        MessageDispatcher3.getInstance().dispatch(context, message);

        MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
        int[] info = preferenceEngine.getConversationLastMessageInfo(currentUser);
        int lastMsgSeq = info[1];
        MXLog.log("mxpush", "[CH] handle lastMessageSeq2 = " + lastMsgSeq);
        if (message.getSeq() > lastMsgSeq) {
            MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(message.getMessage_id(), message.getSeq(), currentUser.getAccount_id());
        }

        try {
            if (message.isInform()) {
                ChatController.getInstance().handleInformMessage(context, message);
            }
        } catch (Exception e) {

        }

        boolean currentConversation = (currentSelectedConversationId != -999 && message
                .getConversation_id()
                == currentSelectedConversationId);
        MXLog.log("mxmessage", "[CH] current conversation is {}", String.valueOf(currentConversation));
        boolean messageTo = false;
        if (message.getDirect_to_user_id() > 0
                && (ChatSettings.getInstance().matchesPageId(String.valueOf(message.getDirect_to_user_id())) || ChatSettings.getInstance()
                .matchesPageId(String.valueOf(message.getSender_id())))) {
            messageTo = true;
        }

        Conversation conversation = db.getConversation(message.getConversation_id(), message.getCurrent_user_id());
        boolean shouldNotify;
        if (conversation != null) {
            boolean shouldNotify1 = conversation.isNotify();

            if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
                ConversationCatalog catelog = MXCacheManager.getInstance().cachedCatalog(conversation.getCategory_id());
                if (catelog != null) {
                    if (shouldNotify1 && catelog.isNotify()) {
                        shouldNotify1 = true;
                    } else {
                        shouldNotify1 = false;
                    }
                }
            }
            shouldNotify = shouldNotify1;

            boolean isAtAllFlag = isMentionInGroup(context, message, conversation);
            if (isAtAllFlag) {
                shouldNotify = true;
            }

            boolean isAppMsg = "notice_message".equals(message.getMessage_type()) ? true : false;
            if (isAppMsg) {
                shouldNotify = true;
            }

            boolean isVIP = db.isVipContact(message.getCurrent_user_id(), message
                    .getSender_id());
            boolean isVIPSeeting = conversation.checkVip(String.valueOf(message.getSender_id()));
            shouldNotify |= isVIP || isVIPSeeting;
        } else {
            shouldNotify = true;
        }


        if (!currentConversation && !messageTo) {
            if (isExist) {
                return;
            }
            if (conversation != null) {
                if (conversation.getState() == 2) {
                    conversation.setState(3);
                    db.updateConversationState(conversation);
                    GroupAvatarRefreshCoordinator.scheduleRefreshForConversation(context, conversation.getConversation_id(), conversation.getCurrent_user_id());
                }
                // 处理应用消息
                if ("app_message".equals(message.getMessage_type())) {
                    handleAppMessage(context, conversation, message);
                    boolean isAtAllFlag = isMentionInGroup(context, message, conversation);
                    if (isAtAllFlag) {
                        updateAtStatus(context, message, true);
                    }
                    if ("notice_message".equals(message.getMessage_type())) {
                        saveNoticeMessage(context, message, conversation);
                    }
                } else if (message.getSender_id() != message.getCurrent_user_id()
                        && !message.isSystem()) {
                    if (!conversation.isOCUConversation()) {
                        if (!message.isIgnoreUnreadCount() && message.isUnread()) {
                            int unreadCount = conversation.getUnread_messages_count();
                            Map map = MessageCache.getInstance().getPendingReadMap();
                            if (map != null && map.containsKey(String.valueOf(message.getConversation_id()) + "_" + message.getMessage_id())) {
                                conversation.setUnread_messages_count(0);
                                updateAtStatus(context, message, false);
                                updateVipStatus(context, message, false);
                                map.remove(String.valueOf(message.getConversation_id()) + "_" + message.getMessage_id());
                            } else {
                                conversation.setUnread_messages_count(unreadCount + 1);
                                boolean isAtAllFlag = isMentionInGroup(context, message, conversation);
                                if (isAtAllFlag) {
                                    updateAtStatus(context, message, true);
                                }
                                if (isVipMessage(context, message, conversation)) {
                                    updateVipStatus(context, message, true);
                                }
                                if ("notice_message".equals(message.getMessage_type())) {
                                    saveNoticeMessage(context, message, conversation);
                                }
                            }
                        }
                    } else {
                        if (!message.isIgnoreUnreadCount()) {
                            int unreadCount = conversation.getUnread_messages_count();
                            Map map = MessageCache.getInstance().getPendingReadMap();
                            if (map != null && map.containsKey(String.valueOf(message.getConversation_id()) + "_" + message.getMessage_id())) {
                                conversation.setUnread_messages_count(0);
                                updateAtStatus(context, message, false);
                                updateVipStatus(context, message, false);
                                map.remove(String.valueOf(message.getConversation_id()) + "_" + message.getMessage_id());
                            } else {
                                conversation.setUnread_messages_count(unreadCount + 1);
                                boolean isAtAllFlag = isMentionInGroup(context, message, conversation);
                                if (isAtAllFlag) {
                                    updateAtStatus(context, message, true);
                                }
                                if (isVipMessage(context, message, conversation)) {
                                    updateVipStatus(context, message, true);
                                }
                                if ("notice_message".equals(message.getMessage_type())) {
                                    saveNoticeMessage(context, message, conversation);
                                }
                            }
                        }
                    }
                } else if (message.getSender_id() == message.getCurrent_user_id() && "notice_message".equals(message.getMessage_type())) {
                    saveNoticeMessage(context, message, conversation);
                }
                if (!"app_message".equals(message.getMessage_type())) {
                    db.updateConversationUnread(conversation,  // 更新会话的未读标记
                            conversation.getUnread_messages_count());
                }
                if (message.isSystem()) {
                    JSONObject bodyObj = null;
                    try {
                        String messJson = message.getBody_text();
                        bodyObj = JSON.parseObject(messJson);
                    } catch (Exception e) {
                    }
                    // isShow 不为 0 时才更新会话的最后一条消息
                    if (bodyObj == null || bodyObj.getIntValue("isShow") != 0) {
                        int res =
                                db.updateConversationLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
                        MXLog.log("mxmessage", "[CH] [updateConversationLastMessage] update result is " + res + ",last message id is " + message.getMessage_id() + ", updateConversation id is " + message.getConversation_id());
                    }
                } else {
                    int res = db.updateConversationLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
                    MXLog.log("mxmessage", "[CH] [updateConversationLastMessage] update result is " + res + ",last message id is " + message.getMessage_id() + ", updateConversation id is " + message.getConversation_id());
                }

                refreshConversationList(context);
                if (shouldNotify
                        && !message.isSystem()
                        && MXUIEngine.getInstance().getChatManager()
                        .isNotifyMessageValidToDisplay(context, message.getMessage_id())) {
                    MXLog.log("mxmessage", "send new message notification");
                    if ("app_message".equals(message.getMessage_type())) {
                        JSONObject obj = JSON.parseObject(message.getBody_text());
                        int count = obj.getIntValue("badge");
                        if (count != 0) {
                            sendNewMessageNotification(context, message,
                                    conversation, true);
                        }
                    } else {
                        MXLog.log("mxmessage", "[CH] conversation exists and send new message notification");
                        sendNewMessageNotification(context, message,
                                conversation, true);
                    }
                }
            } else {
                MXLog.log("mxdebug", "---> [ConversationMessageHelper][handleReceivedMessaage](EmptyConv)(getConversationInfo) userIdsOnly false");
                final ConversationMessage pendingMessage = message;
                cs.updateConversationFlag(message.getConversation_id(), message.getNetwork_id(), new WBViewCallBack(context) {

                    @Override
                    public void failure(MXError error) {
                        MXLog.log("mxpush", "[ConversationMessageHelper] failure error is {}", error);
                        super.failure(error);
                    }

                    public void success(Object result) {
                        MXLog.log("mxpush", "[ConversationMessageHelper] getConversationInfo success");
                        if (result == null)
                            return;
                        int unreadCount = 0;
                        Conversation conv = (Conversation) result;
                        db.updateConversationLastMessage(pendingMessage,
                                pendingMessage.getConversation_id(),
                                pendingMessage.getCurrent_user_id());
                        boolean isAtAllFlag = isMentionInGroup(context, pendingMessage, conv);
                        if (isAtAllFlag) {
                            updateAtStatus(context, pendingMessage, true);
                        }
                        if (isVipMessage(context, pendingMessage, conv)) {
                            updateVipStatus(context, pendingMessage, true);
                        }
                        refreshConversationList(context);
                        // 处理应用消息
                        if ("app_message".equals(pendingMessage.getMessage_type())) {
                            handleAppMessage(context, conv, pendingMessage);
                        } else if (pendingMessage.isPopUpFlag()) {
                            unreadCount = conv.getUnread_messages_count();
                            unreadCount = unreadCount - 1;
                            if (unreadCount < 0) {
                                unreadCount = 0;
                            }
                            ChatDatabase.getInstance(context).updateConversationUnread(conv, unreadCount);
                            ChatController.getInstance().refreshChatList(context);
                        } else {
                            unreadCount = conv.getUnread_messages_count();
                            Conversation dbConv = db.getConversation(pendingMessage.getConversation_id(), pendingMessage.getCurrent_user_id());
                            if (dbConv != null && dbConv.getUnread_messages_count() < unreadCount) {
                                unreadCount = dbConv.getUnread_messages_count();
                            }
                            List<ConversationMessage> messages = ChatDatabase.getInstance(context).queryRecentMessages(conv.getConversation_id(), pendingMessage.getCurrent_user_id(), 5);
                            if (messages.isEmpty() || messages.size() <= 1) {
                                unreadCount = messages.size();
                            }
                            if (pendingMessage.isIgnoreUnreadCount()) {
                                unreadCount = 0;
                            }
                            ChatDatabase.getInstance(context).updateConversationUnread(conv, unreadCount);
                        }

                        boolean shouldNotify = conv.isNotify();

                        if (conv.getCategory_id() != null && !"".equals(conv.getCategory_id())) {
                            ConversationCatalog catelog = MXCacheManager.getInstance().cachedCatalog(conv.getCategory_id());
                            if (catelog != null) {
                                if (shouldNotify && catelog.isNotify()) {
                                    shouldNotify = true;
                                } else {
                                    shouldNotify = false;
                                }
                            }
                        }

                        boolean isAtAllFlag2 = isMentionInGroup(context, pendingMessage, conv);
                        if (isAtAllFlag2) {
                            shouldNotify = true;
                        }
                        boolean isVIP = db.isVipContact(pendingMessage.getCurrent_user_id(), pendingMessage
                                .getSender_id());
                        boolean isVIPSeeting = conv.checkVip(String.valueOf(pendingMessage.getSender_id()));
                        shouldNotify |= isVIP || isVIPSeeting;
                        if (shouldNotify && !pendingMessage.isSystem()) {
                            if ("app_message".equals(pendingMessage.getMessage_type())) {
                                JSONObject obj = JSON.parseObject(pendingMessage.getBody_text());
                                int count = obj.getIntValue("badge");
                                if (count != 0) {
                                    sendNewMessageNotification(context, pendingMessage,
                                            conv, false);
                                }
                            } else {
                                sendNewMessageNotification(context, pendingMessage,
                                        conv, false);
                            }
                        }
                    }
                });
            }
            return;
        }
        if (conversation != null && conversation.getState() == 2) {
            conversation.setState(3);
            db.updateConversationState(conversation);
            GroupAvatarRefreshCoordinator.scheduleRefreshForConversation(context, conversation.getConversation_id(), conversation.getCurrent_user_id());
        }
        if (messageTo) {
            MXLog.log("mxdebug", "---> [ConversationMessageHelper][handleReceivedMessaage](getConversationInfo) userIdsOnly false");
            final ConversationMessage receivedMessage = message;
            cs.updateConversationFlag(message.getConversation_id(),  // 获取会话的业务数据
                    message.getNetwork_id(), new WBViewCallBack(context) {

                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object pResult) {
                            if (pResult == null) {
                                return;
                            }

                            final Conversation conv = (Conversation) pResult;
                            if ("DESC"
                                    .equalsIgnoreCase(conv
                                            .getMessage_order())) {
                                MessageCache.getInstance().prependMessage(
                                        receivedMessage);
                            } else {
                                MessageCache.getInstance().appendMessage(
                                        receivedMessage);
                            }

                            //----------判断是否需要本地保存---------
                            int sessionId = receivedMessage.getDirect_to_user_id() == MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()
                                    ? receivedMessage.getSender_id() : receivedMessage.getDirect_to_user_id();


                            Conversation localConv = db.queryConversationByGraph(sessionId, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), receivedMessage.getGraph_id(), false);
                            if (localConv != null) {
                                conv.setId(localConv.getId());

                                // 有数据则更新业务数据
                                db.updateConversationRecord(
                                        localConv.getConversation_id(), conv);
                            } else {
                                // 如果本地不存在，则保存本地
                                db.insertConversation(conv);
                            }
                            //----------判断是否需要本地保存---------

                            ChatSettings.getInstance().markDirty();
                            Intent intent = new Intent(
                                    "com.welbefen.action.conversation.update");
                            intent.putExtra("updatedConversation", conv);
                            context.sendBroadcast(intent, MXKit
                                    .getInstance().getAppSignaturePermission());

                            if (receivedMessage.isForceRefresh()
                                    && receivedMessage.getSender_id() == currentUser
                                    .getCurrentIdentity().getId()
                                    && receivedMessage.getConversation_id() != currentSelectedConversationId) {
                                Intent refreshIntent = new Intent(
                                        "com.welbefen.action.message.refresh");
                                refreshIntent.putExtra(
                                        "updatedConversation", conv);
                                refreshIntent.putExtra(
                                        "com.welbefen.action.message.refresh.force",
                                        true);
                                context.sendBroadcast(refreshIntent, MXKit
                                        .getInstance().getAppSignaturePermission());
                            }
                        }
                    });
        } else if (message.getStatus() != 4) {
            if (isExist) {
                if (MessageCache.getInstance().needsAppend(message)) {
                    MessageCache.getInstance().appendMessage(message);
                }
            } else {
                if (conversation != null
                        && "DESC".equalsIgnoreCase(conversation
                        .getMessage_order())) {
                    MessageCache.getInstance().prependMessage(message);
                } else if (TextUtils.equals(message.getMessage_type(), "image")
                        && message.getSender_id() == currentUser
                        .getCurrentIdentity().getId()) {
                    MessageCache.getInstance().addImageMessage(message);
                } else {
                    MessageCache.getInstance().appendMessage(message);
                }
                db.updateConversationLastMessage(message,
                        message.getConversation_id(),
                        message.getCurrent_user_id());
                ChatSettings.getInstance().markDirty();
            }
        }

        context.sendBroadcast(
                new Intent("com.welbefen.action.message.refresh"),
                MXKit.getInstance().getAppSignaturePermission());
        if (TextUtils.equals(message.getMessage_type(), "notice_message") && message.isUnread()) {
            Intent intent = new Intent("com.welbefen.action.notice.message.refresh");
            intent.putExtra("is_new_notice", true);
            intent.putExtra("notice_message", message);
            context.sendBroadcast(intent, MXKit
                    .getInstance().getAppSignaturePermission());
        }

        boolean shouldDispatch = !((MXKit.getInstance().isForeground() && !WBSysUtils
                .isScreenLocked(context)) || message.isSystem());
        shouldDispatch = (shouldDispatch
                && shouldNotify && MXUIEngine.getInstance()
                .getChatManager()
                .isNotifyMessageValidToDisplay(context,
                        message.getMessage_id()));

        MXLog.log("mxmessage", "[CH]should notify new message is {} and is valid to display is {}", String.valueOf(shouldNotify), String.valueOf(MXUIEngine.getInstance()
                .getChatManager()
                .isNotifyMessageValidToDisplay(context,
                        message.getMessage_id())));

        if (shouldDispatch) {
            if ("app_message".equals(message.getMessage_type())) {
                JSONObject obj = JSON.parseObject(message.getBody_text());
                int count = obj.getIntValue("badge");
                if (count != 0) {
                    if (conversation == null) {
                        sendNewMessageNotification(context, message,
                                conversation, false);
                    } else {
                        sendNewMessageNotification(context, message,
                                conversation, true);
                    }
                }
            } else {
                if (conversation == null) {
                    sendNewMessageNotification(context, message,
                            conversation, false);
                } else {
                    sendNewMessageNotification(context, message,
                            conversation, true);
                }
            }
        }
    }

    private void updateGroupAdminIds(Context context, String method, JSONArray values, Conversation conv) {
        String localAdminUserIds = conv.getAdmin_user_ids();
        String admin_user_ids = null;
        MXLog.log("mxdebug", "[ConversationMessageHelper](group_chat_admin_ids) local admin_user_ids {} ", localAdminUserIds);
        if (TextUtils.equals(method, SyncMessageHandler.METHOD_ADD)) {
            StringBuilder userIds = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                if (localAdminUserIds != null && localAdminUserIds.contains(",")
                        && Arrays.asList(localAdminUserIds.split(",")).contains(values.getString(i))) {
                    //已有的去掉
                    MXLog.log("mxdebug", "[ConversationMessageHelper](group_chat_admin_ids) [ADD] sync user id {} ", values.getString(i) + "--> DROP");
                    continue;
                } else if (localAdminUserIds != null && localAdminUserIds.equals(values.getString(i))) {
                    // 已有的一条设置管理员数据去掉
                    MXLog.log("mxdebug", "[ConversationMessageHelper](group_chat_admin_ids) [ADD] sync user id {} ", values.getString(i) + "--> DROP");
                    continue;
                }
                MXLog.log("mxdebug", "[ConversationMessageHelper](group_chat_admin_ids) [ADD] sync user id {} ", values.getString(i) + "--> ADD");
                if (userIds.length() > 0) {
                    userIds.append(",");
                }
                userIds.append(values.get(i));
            }

            if (!TextUtils.isEmpty(localAdminUserIds)) {
                if (userIds.length() == 0) {
                    userIds.append(localAdminUserIds);
                } else {
                    userIds.append(",").append(localAdminUserIds);
                }
            }
            admin_user_ids = userIds.toString();
        }
        if (TextUtils.equals(method, SyncMessageHandler.METHOD_DELETE)) {
            String userId = values.getString(0);
            MXLog.log("mxdebug", "[ConversationMessageHelper](group_chat_admin_ids) [REMOVE] sync user id {} ", userId);
            StringBuilder finalUserIds = new StringBuilder();
            List<String> originAdminIds = new ArrayList<>();
            if (localAdminUserIds != null) {
                if (localAdminUserIds.contains(",")) {
                    originAdminIds = Arrays.asList(localAdminUserIds.split(","));
                } else {
                    originAdminIds.add(localAdminUserIds);
                }
            }
            for (String admin : originAdminIds) {
                if (admin == null || !admin.equals(userId)) {
                    if (finalUserIds.length() > 0) {
                        finalUserIds.append(",");
                    }
                    finalUserIds.append(admin);
                }
            }
            admin_user_ids = finalUserIds.toString();
        }
        MXLog.log("mxdebug", "[ConversationMessageHelper](group_chat_admin_ids) final update admin_user_ids {} ", admin_user_ids);
        conv.setAdmin_user_ids(admin_user_ids);
        ChatDatabase.getInstance(context).updateAdminUserIds(conv);
    }

    /**
     * 该消息是否 @我的消息
     */
    private boolean isMentionedMe(Context context, String atField) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            return atField.indexOf("@" + currentUser.getCurrentIdentity()
                    .getName() + context.getString(R.string.mx_conversation_person_at_me)) != -1
                    || containsAtAll(context, atField) ? true : false;

        } else {
            return false;
        }
    }

    private boolean isTextualMessage(ConversationMessage message) {
        return "text_message".equals(message.getMessage_type()) || "plugin_message".equals(message.getMessage_type()) || "card_message".equals(message.getMessage_type());
    }

    private void saveNoticeMessage(Context context, ConversationMessage message, Conversation conversation) {
        String body_text = message.getBody_text();
        int message_id = message.getMessage_id();
        int current_user_id = message.getCurrent_user_id();
        int conversation_id = message.getConversation_id();
        long created_time = message.getCreated_time();
        JSONObject notice = new JSONObject();
        notice.put("message_id", message_id);
        notice.put("body", body_text);
        notice.put("updated_at", DateUtils2.formatIso8601(created_time));
        //保存最新一条公告信息
        ChatDatabase.getInstance(context).updateConversationNotice(conversation_id, current_user_id, notice.toJSONString());
        int lastReadMsgId = conversation.getLast_read_message_id();
        if (!(conversation.getUnread_messages_count() == 0) && !(lastReadMsgId >= message_id) && !(message.getSender_id() == message.getCurrent_user_id())) {
            ChatDatabase.getInstance(context).updateNoticeUnread(conversation_id, current_user_id, true);
        }
    }

    private void markVoiceAsNew(Context context, ConversationMessage message) {
        if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
            message.setNew_flag("true");
        }
    }

    private void updateVipStatus(Context context, ConversationMessage message, boolean isVip) {
        ChatDatabase.getInstance(context).updateConversationExt5Flag(message.getConversation_id(),
                message.getCurrent_user_id(), isVip);
        if (isVip) {
            ChatToolBarHelper.getInstance().updateToolBarVipStatus(context, true);
        }
    }

    public static ConversationMessageHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    instance = new ConversationMessageHelper();
                }
            }
        }

        return instance;
    }

    private void refreshConversationList(Context context) {
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    private static ConversationMessageHelper instance = null;

    private static final Object lock = new Object();

    private ConversationMessageHelper() {

    }

    public boolean isSameCardBody(CardMessageBody mOldCardBody, CardMessageBody mNewCardBody) {
        return AuthUpdater.getInstance().compareCardBody(mOldCardBody, mNewCardBody);
    }

    public boolean isAdmin(Conversation conversation, int userId) {
        if (conversation == null || TextUtils.isEmpty(conversation.getAdmin_user_ids())) {
            return false;
        }
        String[] ids = conversation.getAdmin_user_ids().split(",");
        for (String id : ids) {
            if (Integer.parseInt(id) == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 消息的 at_user_ids 中是否包含指定用户
     */
    public boolean isAtMe(ConversationMessage message, int userId) {
        String atId = message.getAt_user_ids();
        if (!TextUtils.isEmpty(atId)) {
            String[] atIds = atId.split(",");
            for (String id : atIds) {
                if (!TextUtils.isEmpty(id) && Integer.valueOf(id) == userId) {
                    MXLog.log("mxmessage", "[ConversationMessageHelper] [hasAtMeId] atId:{}", atId);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMessageUpToDate(ConversationMessage message, ConversationMessage pushMessage) {
        if (message == null) {
            return false;
        }
        if (message.getMessage_id() != pushMessage.getMessage_id()) {
            return false;
        }
        if ("card_message".equals(pushMessage.getMessage_type())) {
            try {
                CardMessageBody oldCardBody = JSON.parseObject(message.getBody_text(), CardMessageBody.class);
                CardMessageBody newCardBody = JSON.parseObject(pushMessage.getBody_text(), CardMessageBody.class);
                return isSameCardBody(oldCardBody, newCardBody);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return message.getVersion() >= pushMessage.getVersion() ? true : false;
        }
    }

    public boolean isVipMessage(Context context, ConversationMessage message, Conversation conversation) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            if (message.isSecretChat()) return false;
            int currentUserId = currentUser.getCurrentIdentity().getId();
            List<String> vipIds = ChatDatabase.getInstance(context).getVipPersonIds(currentUserId);
            String userIdStr = String.valueOf(message.getSender_id());
            if (vipIds != null && vipIds.contains(userIdStr)) {
                return true;
            }
            if (conversation == null) {
                conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), currentUserId);
            }
            if (conversation != null && conversation.isMultiUser() && !TextUtils.isEmpty(conversation.getVip_ids())) {
                List<String> vipIdList = Arrays.asList(conversation.getVip_ids().split(","));
                if (vipIdList != null && !vipIdList.isEmpty() && vipIdList.contains(userIdStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSomeoneAtMe(Context context, ConversationMessage message, boolean isCurrentConversation) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null && message != null && message.getSender_id() != message.getCurrent_user_id()) {
            int currentUserId = currentUser.getCurrentIdentity().getId();
            int currentSelectedConversationId = ChatSettings.getInstance().getSelectedIndex();
            if (isCurrentConversation && message.getConversation_id() == currentSelectedConversationId) {
                return false;
            } else if (!isTextualMessage(message)) {
                return false;
            } else {
                //@all 标识
                if ("text_message".equals(message.getMessage_type())) {
                    String bodyTxt = message.getBody_text();
                    if (!TextUtils.isEmpty(bodyTxt) && containsAtAll(context, bodyTxt)) {
                        MXLog.log("mxmessage", "[ConversationMessageHelper] [isSomeOneAtMe] atAll and msgId:{}", message.getMessage_id());
                        return true;
                    }
                }
                return isAtMe(message, currentUserId);
            }
        } else {
            return false;
        }
    }

    public boolean isCreator(Conversation conversation, int userId) {
        return conversation == null ? false : conversation.getCreator_id() == userId ? true : false;
    }

    public void updateAtStatus(Context context, ConversationMessage message, boolean isAtAll) {
        ChatDatabase.getInstance(context).updateConversationExt1Flag(message.getConversation_id(),
                message.getCurrent_user_id(), isAtAll);
        if (isAtAll) {
            long firstTime = ChatToolBarHelper.getInstance().getToolbarFirstTime(context);
            if (message.getCreated_time() > firstTime) {
                ChatToolBarHelper.getInstance().updateToolBarAtStatus(context, true);
            }
        }
    }
    public boolean isSomeoneAtMeNow(Context context, ConversationMessage message) {
        return isSomeoneAtMe(context, message, true);
    }

    public boolean isCreatorOrAdmin(Conversation conversation, int userId) {
        return isCreator(conversation, userId) || isAdmin(conversation, userId);
    }

    public String encryptSingleMessage(Context context, ConversationMessage message, boolean needThumbNail) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        JSONObject encryptData = new JSONObject();
        encryptData.put("download_url", message.getDownload_url());
        encryptData.put("message_type", mapMessageType(message.getMessage_type()));
        encryptData.put("id", message.getId());
        if (!TextUtils.isEmpty(message.getCreated_at())) {
            encryptData.put("created_at", DateUtils2.formatIso8601(Long.parseLong(message.getCreated_at())));
        }
        if (message.getMessage_type().equals("image") || message.getMessage_type().equals("file") || message.getMessage_type().equals("video")) {
            if (needThumbNail) {
                String thumbNailPath = AudioFileSaver.getThumbnailPath(message);
                encryptData.put("thumbnail_url", thumbNailPath);
            } else {
                encryptData.put("thumbnail_url", "");
            }
        } else {
            encryptData.put("thumbnail_url", message.getThumbnail_url());
        }
        encryptData.put("file_id", message.getFile_id());
        encryptData.put("file_name", message.getName());
        encryptData.put("file_size", message.getSize());
        encryptData.put("duration", message.getDuration());
        encryptData.put("sender_id", message.getSender_id());
        encryptData.put("message_id", message.getMessage_id());
        if (message.getMessage_type().equals("share_link")) {
            encryptData.put("title", message.getName());
        } else {
            encryptData.put("title", message.getBody_text());
        }
        if (message.getShareLink() != null) {
            encryptData.put("url", message.getShareLink().getUrl());
            encryptData.put("app_url", message.getShareLink().getAppUrl());
        }
        encryptData.put("owa_url", message.getOwa_url());
        MXLog.log("mxdebug", "[ConversationMessageHelper][constructEncryptedConversationMessage] construct data is {} ", encryptData.toString());
        String randomCode = MXAPI.getInstance(context).getValue(context, "randomcode_" + currentUser.getAccount_id());
        MXLog.log("mxdebug", "[ConversationMessageHelper][constructEncryptedConversationMessage] random Key is {} ", TextUtils.isEmpty(randomCode) ? "empty" : "***");
        String cipher = CryptoUtil.encrypt("YOUR_16_CHAR_KEY", randomCode, encryptData.toString());
        return cipher;
    }

    public String encryptMessageList(Context context, List<ConversationMessage> sendMessageList) {
        JSONArray array = new JSONArray();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        for (ConversationMessage message : sendMessageList) {
            JSONObject object = new JSONObject();
            object.put("download_url", message.getDownload_url());
            object.put("message_type", mapMessageType(message.getMessage_type()));
            object.put("id", message.getId());
            object.put("created_at", DateUtils2.formatIso8601(System.currentTimeMillis()));
            if (message.getMessage_type().equals("image") || message.getMessage_type().equals("file") || message.getMessage_type().equals("video")) {
                if (message.getFile_id() != 0) {
                    String thumbNailPath = AudioFileSaver.getThumbnailPath(message);
                    object.put("thumbnail_url", thumbNailPath);
                } else {
                    object.put("thumbnail_url", "");
                }
            } else {
                object.put("thumbnail_url", message.getThumbnail_url());
            }
            object.put("file_id", message.getFile_id());
            object.put("file_name", message.getName());
            object.put("file_size", message.getSize());
            object.put("duration", message.getDuration());
            object.put("sender_id", message.getSender_id());
            object.put("message_id", message.getMessage_id());
            if (message.getMessage_type().equals("share_link")) {
                object.put("title", message.getName());
            } else if (message.getBody_text() != null && StringUtils2.isEmailOrUrl(message.getBody_text())) {
                object.put("title", message.getBody_text());
            } else if (StringUtils2.hasLinkOrUrl(message.getBody_text())) {
                String hrefUrl = StringUtils2.extractHrefUrl(message.getBody_text());
                object.put("title", hrefUrl);
            } else {
                object.put("title", message.getBody_text());
            }
            if (message.getShareLink() != null) {
                object.put("url", message.getShareLink().getUrl());
                object.put("app_url", message.getShareLink().getAppUrl());
            } else if (message.getUrl()!= null) {
                object.put("url", message.getUrl());
            }
            object.put("owa_url", message.getOwa_url());
            array.add(object);
        }
        MXLog.log("mxdebug", "[ConversationMessageHelper][constructEncryptedConversationMessage] construct data is {} ", array.toString());
        String randomCode = MXAPI.getInstance(context).getValue(context, "randomcode_" + currentUser.getAccount_id());
        MXLog.log("mxdebug", "[ConversationMessageHelper][constructEncryptedConversationMessage] random Key is {} ", TextUtils.isEmpty(randomCode) ? "empty" : "***");
        String cipher = CryptoUtil.encrypt("YOUR_16_CHAR_KEY", randomCode, array.toString());
        return cipher;
    }

    public String mapMessageType(String messageType) {
        if (messageType.equals("unknown") || messageType.equals("txt") || messageType.equals("doc") || messageType.equals("xls") || messageType.equals("ppt") || messageType.equals("folder") || messageType.equals("zip") || messageType.equals("audio")) {
            return "file";
        } else if (messageType.equals("share_link")) {
            return "link";
        } else {
            return messageType;
        }
    }

    public synchronized void handleSyncMessage(Context context, JSONObject sycncObject, String method, UserAccount currentUser, ConversationMessage conversationMessage, boolean isCon) {
        if (isCon) {
            if (TextUtils.equals(method, "conversation")) {
                handleSyncConversation(context, sycncObject, method, currentUser);
            } else if (TextUtils.equals(method, "message")) {
                handleSyncReadMessages(context, sycncObject, currentUser);
            }
        } else {
            //收到了一条普通消息
            handleMessage(context, conversationMessage);
        }
    }

    public void handleAppMessage(Context context, Conversation conversation, ConversationMessage message) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        ConversationService conversationService = new ConversationService();
        JSONObject json = JSON.parseObject(message.getBody_text());
        int badge = json.getIntValue("badge");  // 角标
        boolean enableBadgeInAppStore = json.getBooleanValue("enable_badge_in_app_store");
        if (conversation == null) {
            return;
        }
        String appId = conversationService.getLaunchAppId(context, conversation.getOcu_id(), currentUser.getCurrentIdentity().getId());
        if (enableBadgeInAppStore) {
            MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, appId, badge);
        }
        ChatDatabase.getInstance(context).updateConversationUnread(conversation, badge);
    }

    private void removeDuplicateMessage(Context context, ConversationMessage message) {
        int currentSelectedConversationId = ChatSettings.getInstance()
                .getSelectedIndex();
        if (currentSelectedConversationId != -999 && message
                .getConversation_id() == currentSelectedConversationId) {
            MessageCache.getInstance().refreshMessage(message);
            ChatSettings.getInstance().markDirty();
            context.sendBroadcast(
                    new Intent("com.welbefen.action.message.refresh"),
                    MXKit.getInstance().getAppSignaturePermission());
        }
    }

    private void sendNewMessageNotification(final Context context, ConversationMessage message,
                                            final Conversation conv, boolean refreshConversationOnFailure) {
        if (MXCacheManager.getInstance().getCurrentUser() == null) {
            return;
        }
        if (message.getSender_id() == message.getCurrent_user_id() || conv == null) {
            return;
        }

        if (ChatManager.isPersonalDynamics(context, conv)) {
            // 刷新未读数
            ChatSettings.getInstance().markPendingRefresh();
            return;
        }
        String messageContent;
        if ("notification".equals(message.getMessage_type())) {
            messageContent = context.getString(R.string.mx_nitification_received_a_message);
        } else {
            messageContent = MessageContentFactory.getInstance().getPlainText(context, message);
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setSecretChat(conv.isSecretChat());
        chatMessage.setId(message.getMessage_id());
        chatMessage.setChatID(message.getConversation_id());

        String conversationName = null;

        if (!TextUtils.isEmpty(conv.getConversation_remark())) {
            conversationName = conv.getConversation_remark();
        } else {
            if (conv.getConversation_name() != null && !"".equals(conv.getConversation_name())) {
                conversationName = conv.getConversation_name();
            } else {
                if (conv.getInterlocutor_user_name() == null
                        || "".equals(conv.getInterlocutor_user_name())) {
                    conv.convertInterlocutor_user_name(context);

                    ChatDatabase.getInstance(context)
                            .updateInterlocutorNames(conv);
                }
                if (conv.isMultiUser()) {
                    conversationName = context.getResources().getString(R.string.mx_multi_chat);
                } else {
                    conversationName = conv.getInterlocutor_user_name();
                }
            }
        }
        CachePerson person = MXPersonCacheHolder.getInstance()
                .getCachePersonByID(context, message.getSender_id());
        if (person == null) {
            return;
        }

        boolean flag = isMentionInGroup(context, message, conv);
        if (flag) {
            chatMessage.setSender("");
            message.setBody_text(person.getName() + context.getResources().getString(R.string
                    .mx_notification_text_someone_at_me));
            chatMessage.setContent(Html.fromHtml(message.getBody_text()).toString());
        } else {
            chatMessage.setSender(person.getName());
            String tempContent = Html.fromHtml(messageContent).toString();
            if (tempContent.length() > MAX_CONTENT_LENGTH) {
                tempContent = tempContent.substring(0, MAX_CONTENT_LENGTH) + "...";
            }
            chatMessage.setContent(tempContent);
        }
        if (conv.isSecretChat()) {
            chatMessage.setName(PreferenceHelper.getSecretChatName(context));
        } else {
            chatMessage.setName(EmojiUtils.toDisplayText(conversationName));
        }
        chatMessage.setMultiUser(conv.isMultiUser());
        if (message.getCreated_at() != null) {
            chatMessage.setCreatedTime(Long.parseLong(message.getCreated_at()));
        }

        ChatController.getInstance().onChatNotify(context, chatMessage,
                refreshConversationOnFailure);
    }

    private void handleConversationExit(Context context, String conversation_id, int currentIdentity) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(Integer.parseInt(conversation_id), currentIdentity);
        ChatDatabase.getInstance(context).deleteConversationData(conversation);
    }

    private void syncProhibitedUserIds(Context context, String method, JSONArray values, Conversation conv) {
        String prohibitedUserIds = null;
        if (TextUtils.equals(method, SyncMessageHandler.METHOD_CHANGE)) {
            StringBuilder userIds = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                if (userIds.length() > 0) {
                    userIds.append(",");
                }
                userIds.append(values.get(i));
            }
            prohibitedUserIds = userIds.toString();
        }
        MXLog.log("mxdebug", "[ConversationMessageHelper](syncConversationProhibitedUserIds) sync change userIds:{} ", prohibitedUserIds);
        conv.setProhibitedUserIds(prohibitedUserIds);
        ChatDatabase.getInstance(context).updateProhibitedUserIds(conv);
    }

    private void checkReadByHistory(ConversationMessage message) {
        boolean isRead = MessageReadStore.getInstance().isMessageRead(message.getMessage_id());
        MXLog.log("mxmessage", "[CH] handle checkMessageIsReadByHistory {}", isRead);
        if (isRead) {
            message.setUnread(false);
            message.setMarkReadTime(System.currentTimeMillis());
        }
    }

    private synchronized void handleSyncConversationAttrs(Context context, JSONObject sycncObject, int currentUserId, String objectId, String networkId, Conversation conv) {
        JSONArray attrs = sycncObject.getJSONArray("attrs");
        JSONArray arrayReferences = sycncObject.getJSONArray("references");
        int unreadCount = -1;

        boolean userIdsGreat = false;
        boolean creatorGreat = false;
        boolean userIdsDelete = false;
        boolean iconUrlGreat = true;

        // 同步消息的references 来更新 CachePerson 和 Conversation 的数据
        if (arrayReferences != null && arrayReferences.size() > 0) {
            HashMap<String, GroupPO> result = new HashMap<String, GroupPO>();
            for (int i = 0; i < arrayReferences.size(); i++) {
                JSONObject referenceItem = (JSONObject) arrayReferences.get(i);
                String referenceType = referenceItem.getString("type");

                if (referenceType.equals("user")) {
                    CachePerson person = new CachePerson().parseJson(referenceItem);
                    CacheEngine.getInstance(context).savePerson(person);
                } else if (referenceType.equals("group")) {
                    GroupPO group = (GroupPO) new GroupPO()
                            .mapToBean(referenceItem);
                    result.put(String.valueOf(group.getId()), group);
                }

                if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(context)) {
                    String reference_id = referenceItem.getString("id");
                    if (!TextUtils.isEmpty(reference_id) && !reference_id.equals(String.valueOf(currentUserId))) {
                        int converstionWith = 0;
                        try {
                            converstionWith = Integer
                                    .parseInt(reference_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Conversation localConv = ChatDatabase.getInstance(context).queryConversationByGraph(converstionWith, currentUserId, null, false);
                        if (localConv != null) {
                            ChatDatabase.getInstance(context).deleteConversationData(localConv);
                        }
                    }
                }
            }


            if (attrs != null && hasAddOperation(attrs)) {
                // 查询远程会话
                new ConversationService();
                MXLog.log("mxdebug", "---> [ConversationMessageHelper][handleSyncConversationTypeMsgAttrs](getConversationInfo) userIdsOnly true");
                ConversationFetcher.getInstance().fetchConversationInfo(
                        context,
                        Integer.parseInt(objectId),  // 获取会话的业务数据
                        Integer.parseInt(networkId), new WBViewCallBack(context) {

                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object pResult) {
                                if (!(pResult instanceof Conversation)) return;
                                ChatDatabase chatDB = ChatDatabase.getInstance(context);
                                final Conversation conv = (Conversation) pResult;
                                chatDB.updateInterlocutorNames(conv);
                                ChatDatabase.getInstance(context).updateOnlyAdminChangeName(conv);

                                Intent intent = new Intent("com.welbefen.action.conversation.update");
                                intent.putExtra("updatedConversation", conv);
                                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                                refreshConversationList(context);
                            }
                        });
            }

            if (!result.isEmpty()) {
                MXCacheManager.getInstance().cacheGroups(result);
            }
        }

        if (attrs != null && attrs.size() > 0) {
            if (conv == null || conv.isDraft()) {
                return;
            }
            Conversation sourceConversation = GroupAvatarRefreshCoordinator.copyConversation(conv);
            for (int i = 0; i < attrs.size(); i++) {
                JSONObject item = (JSONObject) attrs.get(i);

                String attributeName = null;
                String method = null;
                JSONArray arr = null;

                method = item.getString("method");
                attributeName = item.getString("attribute");
                try {
                    arr = item.getJSONArray("value");
                } catch (Exception ex) {
                    MXLog.log("mxdebug", "[SystemSyncMessageHandler][handleSyncMessage] parse value error happend" + ex.getMessage());
                }

                if ("unread_messages_count".equals(attributeName)) {
                    MXLog.log("mxmessage", "[SystemSyncMessageHandler][handleSyncMessage] unread messages count is {}", arr.getIntValue(0));
                    unreadCount = arr.getIntValue(0);

                    if (conv.isSomeoneAtMe()) {
                        ChatToolBarHelper.getInstance().handleAtMeConversationClick(context, conv);
                    }
                    if (conv.isUnreadVipMsg()) {
                        ChatToolBarHelper.getInstance().handleVipConversationClick(context, conv);
                    }
                    continue;
                }

                if ("user_ids".equals(attributeName)) {
                    if (arr.getIntValue(0) == currentUserId
                            && TextUtils.equals(method, SyncMessageHandler.METHOD_DELETE)) {
                        JSONObject ext = sycncObject.getJSONObject("ext");
                        if (ext != null) {
                            String subtype = ext.getString("subtype");
                            String arrUserId = ext.getString("user_id");
                            if (!TextUtils.isEmpty(subtype) && ("conv_exit".equals(subtype)
                                    || "conv_break_up".equals(subtype))
                                    && arrUserId.contains(String.valueOf(currentUserId))) {
                                handleConversationExit(context, objectId, currentUserId);
                            }
                            iconUrlGreat = false;
                            userIdsDelete = true;
                        } else {
                            iconUrlGreat = false;
                        }
                    }
                    userIdsGreat = true;
                } else if ("creator_id"
                        .equals(attributeName)) {
                    int newCreatorId = arr.getIntValue(0);
                    conv.setCreator_id(newCreatorId);

                    String userIds = conv
                            .getInterlocutor_user_ids();
                    if (userIds != null && !"".equals(userIds)) {
                        String[] ids = userIds.split(",");
                        int index = 0;
                        for (int idIndex = 0; idIndex < ids.length; idIndex++) {
                            if (ids[idIndex]
                                    .equals(Integer
                                            .toString(newCreatorId))) {
                                index = idIndex;
                                break;
                            }
                        }

                        List<String> userIDList = StringUtils2.arrayToList(ids);
                        Collections.swap(userIDList, 0, index);

                        conv.setInterlocutor_user_ids(StringUtils2.joinWithComma(userIDList));

                        creatorGreat = true;
                    }
                } else if ("invite_confirm".equals(attributeName)) {
                    conv.setInvite_confirm(String.valueOf(arr.getBooleanValue(0)));
                    ChatDatabase.getInstance(context).updateInviteConfirm(conv);
                } else if ("only_admin_change_name".equals(attributeName)) {
                    conv.setOnly_admin_change_name(String.valueOf(arr.getBooleanValue(0)));
                    ChatDatabase.getInstance(context).updateOnlyAdminChangeName(conv);
                    Intent intent = new Intent(
                            "com.welbefen.action.conversation.update");
                    intent.putExtra("updatedConversation", conv);
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                } else if ("last_read_message_id".equals(attributeName)) {
                    int lastReadMessageId = arr.getIntValue(0);
                    MXLog.log("mxmessage", "[SystemSyncMessageHandler][handleSyncMessage] last read message id is {}", lastReadMessageId);
                    int currentConversationLastMsdId = conv.getLast_msg_id();
                    if (lastReadMessageId > currentConversationLastMsdId) {
                        // 暂存到待读表中
                        Map map = MessageCache.getInstance().getPendingReadMap();
                        if (map != null) {
                            if (!map.containsKey(objectId + "_" + lastReadMessageId)) {
                                map.put(objectId + "_" + lastReadMessageId, lastReadMessageId);
                                MXLog.log("mxmessage", "[SystemSyncMessageHandler][handleSyncMessage] receive sync message last_message_id > currentConversationLastMsdId, cache conversation id is {} and last read msg id is{}", objectId, String.valueOf(lastReadMessageId));
                            }
                        }
                        continue;
                    } else if (lastReadMessageId == currentConversationLastMsdId) {
                        if (unreadCount != -1 && ( conv.getUnread_messages_count() >=0  && unreadCount == 0)) {
                            // 取消通知栏通知
                            MXKit.MXChatNotificationListener l = MXKit.getInstance().getChatNotifyListener();
                            if (l != null) {
                                l.dismissNotification(context, conv.getConversation_id());
                            }
                            conv.setUnread_messages_count(unreadCount);
                            ChatDatabase.getInstance(context).updateConversationUnread(conv, unreadCount);
                            if (unreadCount == 0) {
                                ChatDatabase.getInstance(context).updateConversationExt1Flag(conv.getConversation_id(), currentUserId, false);
                                ChatDatabase.getInstance(context).updateNoticeUnread(conv.getConversation_id(), conv.getCurrent_user_id(), false);
                                ChatDatabase.getInstance(context).updateLastReadMessage(conv.getConversation_id(), currentUserId, lastReadMessageId);
                            }
                            ChatController.getInstance().refreshChatList(context);
                        }
                    } else if (lastReadMessageId < currentConversationLastMsdId) {
                        MXLog.log("mxmessage", "[SystemSyncMessageHandler][handleSyncMessage] receive sync message last_message_id < currentConversationLastMsdId");
                        continue;
                    }
                } else if ("remind".equals(attributeName)) {
                    conv.setNotify(String.valueOf(arr.getBooleanValue(0)));
                } else if ("close_friends".equals(attributeName)) {
                    // 用 vip 列表更新 vip ids
                    try {
                        JSONArray ids = arr.getJSONArray(0);
                        if (ids == null) {
                            continue;
                        }
                        StringBuffer newVipIds = new StringBuffer();
                        for (int z = 0; z < ids.size(); z++) {
                            if (conv.isMultiUser()) {
                                newVipIds.append(ids.getIntValue(z));
                                newVipIds.append(",");
                            }
                        }
                        String resultVipIds = newVipIds.toString();
                        if (resultVipIds.indexOf(",") != -1) {
                            resultVipIds = resultVipIds.substring(0, resultVipIds.length() - 1);
                        }

                        conv.setVip_ids(resultVipIds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("save_to_contacts".equals(attributeName)) {
                    if (arr.getBooleanValue(0)) {
                        conv.setState(3);
                    } else {
                        conv.setState(1);
                    }
                } else if ("is_enable_folder".equals(attributeName)) {
                    // 是否加入文件夹
                    boolean isEnableFolder = arr.getBooleanValue(0);
                    // 扩展字段更新
                    JSONObject bigData = JSON.parseObject(conv.getConv_scene_configJSON());
                    if (bigData != null) {
                        bigData.put("is_enable_folder", isEnableFolder);
                        conv.setConv_scene_configJSON(bigData.toJSONString());
                    }
                } else if ("broken_up".equals(attributeName)) {
                    conv.setInterlocutor_user_ids("");
                } else if ("group_chat_admin_ids".equals(attributeName)) {
                    if (arr == null || arr.size() == 0) {
                        // 删除单个群管理员
                        String admin_user_ids = conv.getAdmin_user_ids();
                        List<String> ids = new ArrayList<>();
                        if (admin_user_ids != null) {
                            if (admin_user_ids.contains(",")) {
                                String[] array = admin_user_ids.split(",");
                                ids = StringUtils2.arrayToList(array);
                            } else {
                                ids.add(admin_user_ids);
                            }
                        }
                        ids.remove(String.valueOf(currentUserId));
                        final String adminIds = StringUtils2.joinWithComma(ids);
                        conv.setAdmin_user_ids(adminIds);
                        ChatDatabase.getInstance(context).updateAdminUserIds(conv);
                    } else {
                        // 多个群管理员，ADD CHANGE DELETE
                        updateGroupAdminIds(context, method, arr, conv);
                    }
                } else if ("prohibited_user_ids".equals(attributeName)) {
                    syncProhibitedUserIds(context, method, arr, conv);
                } else if ("prohibited".equals(attributeName)) {
                    try {
                        conv.setProhibited(arr.getBooleanValue(0));
                        ChatDatabase.getInstance(context).updateProhibited(conv);
                    } catch (Exception e) {
                    }
                } else if ("conv_space".equals(attributeName)) {
                    //同步 “是否开启收藏空间”
                    if (arr != null) {
                        conv.setConv_space(arr.getBooleanValue(0));
                    }
                } else if ("auto_sync".equals(attributeName)) {
                    //同步 “是否自动同步”
                    if (arr != null) {
                        conv.setAuto_sync(arr.getBooleanValue(0));
                    }
                } else if ("relate_dept_space".equals(attributeName)) {
                    //同步 “是否绑定部门空间”
                    if (arr != null) {
                        conv.setRelate_dept_space(arr.getBooleanValue(0));
                    }
                } else if ("only_admin_top_message".equals(attributeName)) {
                    //是否只有管理员能置顶群内消息
                    if (arr == null) {
                        conv.setOnly_admin_top_message(item.getBooleanValue("value"));
                    }
                }

                UserAttributeUpdater.applyChange(method, conv, Conversation.class, attributeName, arr);
            }

            if (conv.isMultiUser()) {
                String interlocutor_user_ids = conv
                        .getInterlocutor_user_ids();
                if (interlocutor_user_ids == null || "".equals(interlocutor_user_ids)) {
                    conv.setNotify("false");

                    if (conv.getState() == 2) {
                        ChatDatabase.getInstance(context).deleteConversationData(conv);
                        conv = null;
                    }

                } else {
                    String[] ids = interlocutor_user_ids.split(",");

                    List<String> userIDList = Arrays.asList(ids);
                    if (userIDList.contains(String.valueOf(currentUserId))) {
                        WBSysUtils.clearImageLoaderCache(MXKit.getInstance()
                                .getKitConfiguration().getServerHost()
                                + conv.getAvatar_url());
                    } else {
                        conv.setNotify("false");
                        if (conv.getState() == 2) {
                            ChatDatabase.getInstance(context).deleteConversationData(conv);
                            conv = null;
                        }
                    }
                }
            }
            if (!userIdsDelete && conv != null) {
                ChatDatabase.getInstance(context).syncConversation(conv, false);
                updateGroupAvatarIfNeeded(context, conv, sourceConversation);

            }

            if (userIdsGreat) {
                ChatDatabase.getInstance(context)
                        .updateInterlocutorNames(conv);
                if (iconUrlGreat && conv != null) {
                    ImageUtil.clearCachedImage(MXKit.getInstance()
                                    .getKitConfiguration().getServerHost()
                                    + conv.getAvatar_url(),
                            currentUserId);
                }
            }

            int currentSelectedConversationId = ChatSettings
                    .getInstance().getSelectedIndex();
            if (currentSelectedConversationId != -999 && conv != null && conv
                    .getConversation_id() == currentSelectedConversationId) {
                Intent intent = new Intent(
                        "com.welbefen.action.conversation.update");
                intent.putExtra("updatedConversation", conv);
                if (creatorGreat) {
                    intent.putExtra("conversationCreatorChange", true);
                }
                context.sendBroadcast(intent, MXKit
                        .getInstance().getAppSignaturePermission());
            }

            refreshConversationList(context);
        }
    }

    private boolean hasAddOperation(JSONArray attrs) {
        for (int i = 0; i < attrs.size(); i++) {
            if (((JSONObject) attrs.get(i)).getString("method").equals(
                    SyncMessageHandler.METHOD_ADD)) {
                return true;
            }
        }

        return false;
    }

    class RefreshCallBack extends WBViewCallBack {

        public RefreshCallBack(Context context) {
            super(context);
        }

        @Override
        public void failure(MXError error) {
        }

        @Override
        public void success(Object result) {
            refreshConversationList(mContext);
            super.success(result);
        }
    }

    private static void scheduleGroupAvatar(Context appContext,
                                            int conversationId, int userId, Conversation beforeData) {

        Conversation conv = ChatDatabase.getInstance(appContext).getConversation(conversationId, userId);
        if (conv == null) {
            MXLog.log("glide", "[ConversationMessageHelper] scheduleGroupAvatarAfterSyncAttrsIfNeeded build local conv empty error");
            return;
        }
        ConversationNotifier.notifyAvatarChange(appContext, conv, beforeData, conversationId, userId);
    }

    private void updateGroupAvatarIfNeeded(Context context, Conversation conv, Conversation beforeData) {
        if (conv == null || !conv.isMultiUser()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        int conversationId = conv.getConversation_id();
        int userId = conv.getCurrent_user_id();
        ThreadHelper.runOnWorker(() -> scheduleGroupAvatar(appContext, conversationId, userId, beforeData));
    }

    private synchronized void handleSyncConversation(final Context context, JSONObject syncObject, String method, UserAccount currentUser) {
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        String objectId = syncObject.getString("object_id"); // 会话id
        String networkId = syncObject.getString("network_id"); // 网络id
        int conversation_version = 0; // 最新版本
        try {
            conversation_version = syncObject.getInteger("version");
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("mxpush", "[SystemSyncMessageHandler] object {} error is {} ", method, e);
        }
        JSONArray attrs = syncObject.getJSONArray("attrs");
        boolean isEnableFolder = false;  // 是否需要重新拉取会话数据
        if (attrs != null && !attrs.isEmpty()) {

            for (int i = 0; i < attrs.size(); i++) {
                JSONObject item = (JSONObject) attrs.get(i);
                String attrMethod = item.getString("method"); // 操作类型
                String attrKey = item.getString("attribute"); // 操作属性
                if (TextUtils.equals(attrMethod, "change")
                        && TextUtils.equals(attrKey, "conv_scene_change")) {
                    isEnableFolder = true;
                }

                // "delete"/"change" user_ids 时同步会话信息
                if ((TextUtils.equals(attrMethod, "delete") || TextUtils.equals(attrMethod, "change")) && TextUtils.equals(attrKey, "user_ids")) {
                    isEnableFolder = true;
                }
            }
        }

        final Map identityMaps = currentUser.getNetworkIdentifyMap();
        int realitytUserId = -1;
        if (identityMaps.containsKey(networkId)) {
            realitytUserId = Integer.parseInt((String) identityMaps.get(networkId));
        } else {
            realitytUserId = currentUser.getCurrentIdentity().getId();
        }
        Conversation localConv = chatDB.getConversation(Integer.valueOf(objectId), realitytUserId);
        if (localConv != null && ((conversation_version - localConv.getVersion()) > 1 || isEnableFolder)) {
            // 更新会话
            MXLog.log("mxdebug", "---> [ConversationMessageHelper][handleSyncConversationTypeMsg](getConversationInfo) push version {} and local version {} ", conversation_version, localConv.getVersion());
            MXLog.log("mxdebug", "---> [ConversationMessageHelper][handleSyncConversationTypeMsg](getConversationInfo) userIdsOnly true cause Version change > 1 ");
            ConversationFetcher.getInstance().fetchConversationInfo(
                    context,
                    Integer.valueOf(objectId),  // 获取会话的业务数据
                    Integer.valueOf(networkId), new WBViewCallBack(context) {

                        private void refreshIfMembershipChanged(Conversation remoteConv, Conversation beforeData) {
                            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(context, remoteConv, beforeData)) {
                                GroupAvatarRefreshCoordinator.refreshChatListFor(context, remoteConv);
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            switch (error.getErrorCode()) {
                                case 401:
                                    break;
                                case 403:
                                    ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<String> filterIds = new ArrayList<>();
                                            filterIds.add(String.valueOf(localConv.getConversation_id()));
                                            List<Conversation> conversationList = ChatController.getInstance()
                                                    .requestConversationList(context, StringUtils2.joinWithComma(filterIds));
                                            if (conversationList != null && conversationList.size() != 0) {
                                                Conversation conversation = conversationList.get(0);
                                                Conversation beforeData = GroupAvatarRefreshCoordinator.copyConversation(localConv);
                                                ChatDatabase.getInstance(context)
                                                        .syncConversation(conversation, true);
                                                if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(context, conversation, beforeData)) {
                                                    GroupAvatarRefreshCoordinator.refreshChatListFor(context, conversation);
                                                }
                                            }
                                        }
                                    });
                                    break;
                            }
                        }

                        public void success(Object pResult) {
                            Intent intent = null;
                            if (pResult instanceof Conversation) {
                                Conversation conv = (Conversation) pResult;
                                ChatDatabase chatDB = ChatDatabase.getInstance(context);
                                chatDB.updateInterlocutorNames(conv);
                                ChatDatabase.getInstance(context).updateOnlyAdminChangeName(conv);

                                Conversation beforeData = GroupAvatarRefreshCoordinator.copyConversation(localConv);
                                // 线程：子
                                ThreadPoolManager.getGlobalThreadPool().execute(() -> this.refreshIfMembershipChanged(conv, beforeData));

                                intent = new Intent("com.welbefen.action.conversation.update");
                                intent.putExtra("updatedConversation", conv);
                                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                                // 更新首页会话列表
                                refreshConversationList(context);
                            }
                        }
                    });
        } else {
            if (localConv == null || conversation_version >= localConv.getVersion()) {
                handleSyncConversationAttrs(context, syncObject, realitytUserId, objectId, networkId, localConv);
            }
            if (localConv != null && conversation_version >= localConv.getVersion()) {
                chatDB.updateConversationVersion(localConv, conversation_version);
            }
        }
    }

    private synchronized void handleSyncReadMessages(Context context, JSONObject syncObject, UserAccount currentUser) {
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        JSONArray array = syncObject.getJSONArray("message_ids");
        String action = syncObject.getString("action");
        if ("read".equals(action)) {
            List<Integer> params = new ArrayList<>();
            for (int messageId = 0; messageId < array.size(); messageId++) {
                params.add(array.getIntValue(messageId));
                MessageReadStore.getInstance().markMessageRead(array.getIntValue(messageId));
                MXLog.log("mxmessage", "[push][message]receive id " + messageId + " is:" + params.get(messageId));
            }
            List<Integer> listFail = ChatDatabase.getInstance(context).markMessagesRead(params);
            if (listFail != null && !listFail.isEmpty()) {
                MXLog.log("mxmessage", "[sync message] update read failure ids is {}", StringUtils2.joinWithComma(listFail));
                MXSharePreferenceUtils preference = new MXSharePreferenceUtils(context);
                String oldJson = preference.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_READ_SYNC_NO_HANDLE, "");
                JSONArray items;
                if (TextUtils.isEmpty(oldJson)) {
                    items = new JSONArray();
                } else {
                    items = JSON.parseArray(oldJson);
                }
                for (Integer item : listFail) {
                    JSONObject value = new JSONObject();
                    value.put("messageId", item);
                    value.put("local_store_time", System.currentTimeMillis());
                    items.add(value);
                }
                preference.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_READ_SYNC_NO_HANDLE, items.toJSONString());
            }
            int currentSelectedConversationId = ChatSettings.getInstance().getSelectedIndex();
            MXLog.log("mxmessage", "[sync message] update read current Conversation Id is {}", currentSelectedConversationId);
            if (currentSelectedConversationId != -999) {
                List<Integer> currentParams = new ArrayList<>();
                List<Integer> otherParams = new ArrayList<>();
                boolean hasValue = false;
                for (int itemId = 0; itemId < array.size(); itemId++) {
                    ConversationMessage item = chatDB.getMessageById(String.valueOf(array.getIntValue(itemId)), currentUser.getAccount_id());
                    MXLog.log("mxmessage", "[sync message] update message id is {}, local db message is exist {}", String.valueOf(array.getIntValue(itemId)), item != null);
                    if (item != null && currentSelectedConversationId == (item.getConversation_id())) {
                        currentParams.add(array.getIntValue(itemId));
                        hasValue = true;
                    } else if (item != null
                            && currentSelectedConversationId != item.getConversation_id()
                            && item.isSecretChat()) {
                        otherParams.add(array.getIntValue(itemId));
                    }
                }
                MXLog.log("mxmessage", "[sync message] current Conversation message is {}", StringUtils2.joinWithComma(currentParams));
                MXLog.log("mxmessage", "[sync message] other Conversation message is {}", StringUtils2.joinWithComma(otherParams));
                if (hasValue) {
                    MessageCache.getInstance().markMessagesRead(context, currentSelectedConversationId, currentParams);
                    Intent intent = new Intent("com.welbefen.action.message.refresh");
                    intent.putExtra("updateUnreadStatus", true);
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }
                for (Integer messageId : otherParams) {
                    ChatDatabase.getInstance(context).updateMessageReadTime(messageId, System.currentTimeMillis(), currentUser.getAccount_id());
                }
            } else {
                for (int itemId = 0; itemId < array.size(); itemId++) {
                    ConversationMessage item = chatDB.getMessageById(String.valueOf(array.getIntValue(itemId)), currentUser.getAccount_id());
                    if (item != null && item.isSecretChat()) {
                        ChatDatabase.getInstance(context).updateMessageReadTime(array.getIntValue(itemId), System.currentTimeMillis(), currentUser.getAccount_id());
                        chatDB.updateConversationLastMessage(item, item.getConversation_id(), item.getCurrent_user_id());
                        Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
                        intent.putExtra("updateUnreadStatus", true);
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    }
                }
            }
        } else {
            MXLog.log("mxmessage", "[sync message] action is not read, action is {}", action);
        }

    }

    /**
     * Check if there is already in the database.
     */
    public boolean isAlreadyStored(Context context, ConversationMessage message, ConversationMessage pushMessage) {
        if (message == null) {
            return false;
        }
        if (message.getMessage_id() != pushMessage.getMessage_id()) {
            return false;
        }
        return message.getVersion() >= pushMessage.getVersion() ? true : false;
    }

    public boolean isMentionInGroup(Context context, ConversationMessage message, Conversation conversationIN) {
        if (message == null || message.getSender_id() == message.getCurrent_user_id()) {
            return false;
        }
        int currentSelectedConversationId = ChatSettings.getInstance().getSelectedIndex();
        if (message.getConversation_id() == currentSelectedConversationId) {
            return false;
        }
        if (!conversationIN.isMultiUser()) {
            return false;
        }
        if ("text_message".equals(message.getMessage_type())) {
            return isMentionedMe(context, message.getBody_text());
        } else if ("plugin_message".equals(message.getMessage_type())) {
            String bodyString = ChatMessageUtils.getRichMessageBody(message.getBody_text());
            if (!TextUtils.isEmpty(bodyString)) {
                return isMentionedMe(context, bodyString);
            } else {
                return false;
            }

        } else if ("card_message".equals(message.getMessage_type())) {
            return isAtMe(message, message.getCurrent_user_id());
        }
        return false;
    }

    public boolean containsAtAll(Context context, String atField) {
        return atField.indexOf(context.getString(R.string.mx_conversation_person_at_all_cn) + context.getString(R.string.mx_conversation_person_at_me)) != -1
                || atField.indexOf(context.getString(R.string.mx_conversation_person_at_all_en) + context.getString(R.string.mx_conversation_person_at_me)) != -1;
    }

    public void shareMessagesByMail(final Context context, final List<ConversationMessage> messages, final String from) {

        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (messages == null) {
                    return;
                }
                StringBuilder emailBodyText = new StringBuilder();
                //This is the list of messages whose attachments could not be resolved
                List<ConversationMessage> messagesResolvePending = new ArrayList<ConversationMessage>();
                MailAttachmentOutInfo mailAttachmentOutInfo;
                Intent intent = new Intent(context, MessageCompose.class);
                //This is the attachment list
                ArrayList<MailAttachmentInfo> attachmentList = new ArrayList<MailAttachmentInfo>();
                MailAttachmentInfo mailAttachmentInfo;
                for (ConversationMessage message : messages) {
                    if (!"text_message".equals(message.getMessage_type())
                            && !"notice_message".equals(message.getMessage_type())
                            && !"mx_location".equals(message.getPluginKey())) {
                        if (ConversationUtils.isFileMessage(message)) {
                            String filePathTemp = null;
                            Uri urlForFile = null;
                            if ("image".equals(message.getMessage_type())) {
                                //Determine whether it is other people's images or my own
                                filePathTemp = StoragePaths.getMessageFilePath(context, message);
                                if (message.getSender_id() != message.getCurrent_user_id()) {
                                    File tmpFile = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), new File(message.getName()).getName());
                                    File fileOrigin = new File(filePathTemp);
                                    WBSysUtils.copyFile(fileOrigin, tmpFile);
                                    filePathTemp = tmpFile.getAbsolutePath();
                                }
                            } else if ("video".equals(message.getMessage_type())) {
                                String downloadPath = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getDownload_url();
                                DownloadProxy proxy = MXKit.getInstance().getProxy(context);
                                if (proxy != null && !TextUtils.isEmpty(proxy.getCachedPath(downloadPath))) {
                                    filePathTemp = proxy.getCachedPath(downloadPath);
                                    if (filePathTemp != null && filePathTemp.startsWith("file://")) {
                                        filePathTemp = filePathTemp.replace("file://", "");
                                    }
                                }
                            } else {
                                filePathTemp = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + message.getFile_id() + File.separator + message.getName();
                                //Folders are sent as zip files
                                if ("folder".equals(message.getMessage_type())) {
                                    filePathTemp = filePathTemp + ".zip";
                                }
                                if (!new File(filePathTemp).exists()) {
                                    filePathTemp = FileUtils2.resolveLocalPath(message.getDownload_url());
                                }
                            }
                            if (filePathTemp == null) {
                                filePathTemp = message.getLocalOriginal();
                                if (filePathTemp != null && filePathTemp.startsWith("file://")) {
                                    filePathTemp = filePathTemp.replace("file://", "");
                                }
                            }
                            try {
                                urlForFile = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), new File(filePathTemp));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mailAttachmentInfo = new MailAttachmentInfo();
                                mailAttachmentInfo.setFileName(message.getName());
                                if ("video".equals(message.getMessage_type())) {
                                    mailAttachmentInfo.setFilePath(filePathTemp);
                                } else {
                                    mailAttachmentInfo.setFilePath(urlForFile.toString());
                                }
                                attachmentList.add(mailAttachmentInfo);
                            } catch (Exception ex) {

                                Log.e("Error", "this Happened Exception, will bring out Crash " + ex.getMessage(), ex);
                                messagesResolvePending.add(message);
                            }
                        }
                    } else {
                        CachePerson person = MXPersonCacheHolder
                                .getInstance().getCachePersonByID(
                                        context, message.getSender_id());
                        if (person != null) {
                            emailBodyText.append(person.getName());
                            emailBodyText.append("  ");
                            String dateStr = DateUtils2.formatIso8601(Long.parseLong(message.getCreated_at()));
                            emailBodyText.append(DateUtils2.reformatIsoString(dateStr, "yyyy-MM-dd HH:mm:ss"));
                            emailBodyText.append("\r\n");
                        }
                        if ("mx_location".equals(message.getPluginKey())) {
                            // 如果是定位插件
                            JSONObject json = JSON.parseObject(message.getBody_text());
                            String bodyTxt = json.getString("data");
                            JSONObject jsonData = JSON.parseObject(bodyTxt);
                            String address = jsonData.getString("MXLocationAddress");
                            String name = jsonData.getString("MXLocationName");

                            emailBodyText.append(String.format(context.getResources().getString(R.string.mx_conversation_file_to_mail_location_address), address + name));
                        } else {
                            if (StringUtils2.hasLinkOrUrl(message.getBody_text())) {//figure out pattern of html document
                                emailBodyText.append(SpannableTextView.getCopyText(message.getBody_text()));
                            } else {//Pure text
                                emailBodyText.append(EmojiUtils.toDisplayText(message.getBody_text()));
                            }
                        }
                        emailBodyText.append("\r\n");
                        intent.putExtra("conversation_message_add_body_text", emailBodyText.toString());
                    }
                }

                ArrayList<MailAttachmentOutInfo> messageAttachmentList = new ArrayList<MailAttachmentOutInfo>();
                for (ConversationMessage message : messagesResolvePending) {
                    mailAttachmentOutInfo = new MailAttachmentOutInfo();
                    mailAttachmentOutInfo.parse(message);
                    messageAttachmentList.add(mailAttachmentOutInfo);
                }
                intent.putExtra("message_add_conversation_messages", messageAttachmentList);
                intent.putExtra("message_add_attachment", attachmentList);
                intent.putExtra("extra_new_message_from", from);
                intent.putExtra("extra_send_mail_from_conversation", true);
                context.startActivity(intent);
            }
        });
    }
}
