/*
 * Handles push payloads of type "revoke_message". Each entry's IDs are validated, the current
 * user's identity for that network is looked up, and entries already recorded in MessageReadStore
 * are skipped. If the message is not stored locally yet, the raw entry is saved and appended, with
 * a timestamp, to a pending array in shared preferences. Otherwise the stored message is rewritten
 * as a revoked message, and its file status, replies, secret-chat timer, the conversation's last
 * message and the unread count are updated before it is marked as processed. The conversation list
 * is refreshed once after all entries if any conversation was found.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class RevokeMessageHandler implements MessageHandler {

    private String getPersonName(Context applicationContext, int personId) {
        CachePerson cacheperson = MXPersonCacheHolder.getInstance().getCachePersonByID(applicationContext, personId);
        if (cacheperson != null) {
            return cacheperson.getName();
        }
        return "";
    }

    /**
     * 通知会话列表进行重新查询
     */
    private void refreshConversations(Context applicationContext) {
        // Marks the chat settings dirty before asking the controller to reload the chat list, then
        // calls sendDispatchUnseen with false.
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(applicationContext);
        WBSysUtils.sendDispatchUnseen(applicationContext, false);
    }

    private void notifyChat(Context applicationContext, Conversation conversation, ConversationMessage messageWrapper) {
        if(messageWrapper == null || "".equals(messageWrapper)){
            return;
        }
        String notifyText = messageWrapper.getBody_text();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setContent(notifyText);
        chatMessage.setId(messageWrapper.getMessage_id());
        chatMessage.setChatID(messageWrapper.getConversation_id());
        String name = "";
        // 如果是群组那么就取群组的名字
        if(conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())){
            name = conversation.getConversation_name();
        } else{
            if(conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())){
                conversation.convertInterlocutor_user_name(applicationContext);
                ChatDatabase.getInstance(applicationContext).updateInterlocutorNames(conversation);
            }
            // 如果是和单个人的聊天
            name = conversation.getInterlocutor_user_name();
        }
        chatMessage.setName(name);
        ChatController.getInstance().onChatNotify(applicationContext, chatMessage, true);
    }

    private void decrementUnread(Context applicationContext, Conversation conversation, ConversationMessage message, int unread) {
        // 系统消息不做任何处理
        if(message.isSystem()){
            return;
        }
        // The unread count drops by one but never below zero (1 becomes 0, 0 stays 0), and the
        // conversation is then written back with syncConversation.
        conversation.setUnread_messages_count(Math.max(unread - 1,0));
        ChatDatabase.getInstance(applicationContext).syncConversation(conversation,false);
    }

    private void markReadIfNeeded(Context applicationContext, Conversation conversation, ConversationMessage message, boolean atme) {
        // 不是@我的就不需要处理已读了
        if(!atme){
            return;
        }
        // Queries unread messages using the conversation's last read message ID. The flag is set
        // to false when none come back, when none is notifiable, or when the conversation's unread
        // count is zero.
        List<ConversationMessage> messagesWrapper = ChatDatabase.getInstance(applicationContext).getUnreadMessages(message.getConversation_id(), message.getCurrent_user_id(), conversation.getLast_read_message_id());
        if (messagesWrapper == null || messagesWrapper.size() <= 0 || messagesWrapper.stream().noneMatch(messageWrapper -> isNotifiable(applicationContext,messageWrapper))
                || conversation.getUnread_messages_count() == 0) {
            ChatDatabase.getInstance(applicationContext).updateConversationExt1Flag(message.getConversation_id(), message.getCurrent_user_id(), false);
        }
    }

    private static boolean isNotifiable(Context applicationContext,ConversationMessage message) {
        // A message is notifiable when it mentions the message's current user, or when
        // containsAtAll reports true for its body text.
        return ConversationMessageHelper.getInstance().isAtMe(message, message.getCurrent_user_id()) || ConversationMessageHelper.getInstance().containsAtAll(applicationContext, message.getBody_text());
    }

    @Override
    public boolean handleMessage(Context applicationContext, JSONObject messageObject, PushMessageDispatcher.FinishCallback handleCompletionCallback) {
        String syncType = messageObject.getString("type");
        if(!getType().equals(syncType)){
            return false;
        }
        JSONArray revokeMessages = messageObject.getJSONArray("data");
        handleRevokeMessages(applicationContext, revokeMessages);
        handleCompletionCallback.onFinish();
        return true;
    }

    public void handleRevokeMessages(Context applicationContext,JSONArray revokeMsgList) {

        // 如果为空就不处理了
        if(revokeMsgList == null){
            return;
        }

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // 没有当前账户时不处理同步数据
        if(account == null){
            return;
        }

        ChatDatabase chatDBO = ChatDatabase.getInstance(applicationContext);
        boolean needRefreshConversation = false;
        for(int i = 0; i < revokeMsgList.size(); i++){
            JSONObject revokeMsg = revokeMsgList.getJSONObject(i);
            int messageID = revokeMsg.getIntValue("message_id");
            int conversationID = revokeMsg.getIntValue("conversation_id");
            int networkID = revokeMsg.getIntValue("network_id");
            int revokerID = revokeMsg.getIntValue("revoker_id");
            int revokerType = revokeMsg.getIntValue("revoker_type");
            MXLog.log("mxmessage",
                    "[RevokeConversationMessageHandler] reveive revoke msg, revokeMessageID is {}, revokeConversationID us {}, networkID is {}, revokerID is {}",messageID,conversationID,networkID,revokerID);
            // 如果撤回的消息id、会话id、network id 或撤回者id无效，不处理
            if (messageID < 1 || conversationID < 1 || networkID < 1 || revokerID < 1) {
                continue;
            }
            // 获取该网络下当前用户的身份id
            String identity = account.getNetworkIdentifyMap().get(String.valueOf(networkID));
            if(identity == null || "".equals(identity)){
                continue;
            }
            // Prevents a revoke from being applied twice for this identity. markRead below records
            // it, but only on the branch that rewrites a stored message.
            if(MessageReadStore.getInstance().isRead(messageID, Integer.parseInt(identity))){
                continue;
            }
            // 在数据库中查询本地是否有该消息
            ConversationMessage message = chatDBO.getLatestMessage(String.valueOf(messageID), Integer.parseInt(identity));
            // Mention status is captured before the message body is replaced with the revoke label
            // below.
            boolean atme = ConversationMessageHelper.getInstance().isSomeoneAtMeNow(applicationContext, message);
            // 如果没有查询到该消息，存储到本地
            if (message == null) {
                // 记录撤回同步信息
                MessageReadStore.getInstance().saveRaw(messageID,revokeMsg.toJSONString());
                // 记录存储时间
                revokeMsg.put("local_store_time",System.currentTimeMillis());
                MXSharePreferenceUtils sp = new MXSharePreferenceUtils(applicationContext);
                // Read-modify-write of the pending array: an empty stored value starts a new
                // array, otherwise the stored JSON is parsed, the entry is appended and the whole
                // array is saved back.
                String rawVal = sp.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,"");
                JSONArray revokeArray = null;
                if(TextUtils.isEmpty(rawVal)){
                    revokeArray = new JSONArray();
                }else{
                    revokeArray = JSON.parseArray(rawVal);
                }
                revokeArray.add(revokeMsg);
                // 记录暂时无法处理的撤回信息
                sp.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,revokeArray.toJSONString());
                MXLog.log("mxmessage","[RevokeConversationMessageHandler] reveive revoke msg, but no this message " + revokeArray.toJSONString());
            }
            // 已经是撤回消息则不处理
            else if (!TextUtils.equals("revoked_message", message.getMessage_type())) {
                // 将该条消息的类型置为撤回消息，并将其修改为撤回消息格式的文本
                message.setMessage_type("revoked_message");
                Conversation conversation = chatDBO.getConversation(message.getConversation_id(), message.getCurrent_user_id());

                String revokeMessageBodyText = null;
                // 生成撤回消息体文本
                revokeMessageBodyText = RevokeSyncHelper.getInstance().buildRevokeLabel(applicationContext, conversation, message, identity, revokerType, revokerID);
                message.setBody_text(revokeMessageBodyText);
                chatDBO.updateMessageTypeAndBody(message);
                // 更新该消息对应文件的数据库状态
                chatDBO.updateChatFileStatus(message.getCurrent_user_id(), message.getMessage_id(), 2);
                //修改回复消息中的此消息
                ChatController.getInstance().updateReplyToMessage(applicationContext, message, false);
                //如果撤回消息是阅后即焚,需要调用删除方法
                if (message.isSecretChat()) {
                    SecretMessageTimer.getInstance().startDestroyTimer(messageID);
                }
                //更新本地会话和会话列表中的最新消息
                Conversation conversationWrapper = chatDBO.getConversation(conversationID, Integer.parseInt(identity));
                if (conversationWrapper != null) {
                    int selectedIndex = ChatSettings.getInstance().getSelectedIndex();
                    // The in-memory cache update and refresh broadcast happen only when the
                    // selected index is not -999 and equals this conversation ID. The broadcast
                    // reaches only receivers holding the app signature permission.
                    if (selectedIndex != -999 && conversationID == selectedIndex) {
                        // 当前打开的会话：更新内存并通知刷新
                        ConversationMessage syncMessageWrapper = new ConversationMessage();
                        syncMessageWrapper.setMessage_id(messageID);
                        MessageCache.getInstance().update(message,message);
                        Intent data = new Intent("com.welbefen.action.message.refresh");
                        data.putExtra("revoke_msg_id", message.getMessage_id());
                        applicationContext.sendBroadcast(data, MXKit.getInstance().getAppSignaturePermission());
                    }else{
                        Integer.parseInt(identity);
                    }
                    // The last message is read again after the rewrite, so the conversation
                    // preview shows the revoke label when the revoked message was the newest.
                    ConversationMessage last = chatDBO.getLastMessage(conversationID, Integer.parseInt(identity));
                    if (last != null) {
                        chatDBO.updateConversationLastMessage(last, conversationID, Integer.parseInt(identity));
                        conversationWrapper.updateLastMessage(last);
                    }
                    // 如果撤回消息在最后一次已读id之后且有未读数，需要减少未读数
                    int unread = conversationWrapper.getUnread_messages_count();
                    // Only a revoke newer than the last read message changes the unread count. For
                    // example, with unread 3 and last read 100, revoking 105 leaves 2, while
                    // revoking 90 leaves 3.
                    if(unread > 0 && messageID > conversationWrapper.getLast_read_message_id()){
                        decrementUnread(applicationContext, conversationWrapper,message, unread);
                        markReadIfNeeded(applicationContext, conversationWrapper,message, atme);
                    }
                    // Set whenever the conversation exists, even if the unread count did not
                    // change, so the list is refreshed once after the loop.
                    needRefreshConversation = true;
                }
                MessageReadStore.getInstance().markRead(messageID, Integer.parseInt(identity));
            }
        }

        // 需要刷新会话列表的处理
        if(needRefreshConversation){
            refreshConversations(applicationContext);
        }
    }

    @Override
    public String getType() {
        // handleMessage compares the payload's "type" field with this string.
        return "revoke_message";
    }
}
