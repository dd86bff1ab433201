/*
 * Runnable that sends one conversation message and blocks its thread until the network callback
 * reports the outcome. A draft conversation, unless forceReply is set, is created on the server
 * together with the message. Otherwise the message is posted to the conversation's messages or
 * card_message endpoint. Every success and failure path calls the listener and then notifyWaiters
 * on the message object, which sets signalled and wakes waitFor, the last step of run. The message
 * instance is the shared monitor between the callback and the thread running this task.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

public class MessageSendTask implements Runnable {
    Context context;
    ConversationMessageSender.MessageActionListener callback;
    Conversation conversation;
    ConversationMessage message;
    boolean sendFlag;
    boolean forceReply;
    /**
     * Written and read under the message's monitor. Because it is set when a callback finishes,
     * waitFor returns at once if the callback ran before the wait began.
     */
    private boolean signalled;

    public MessageSendTask(Context context, Conversation conversation, ConversationMessage message, boolean sendFlag, boolean forceReply, ConversationMessageSender.MessageActionListener callback){
        this.context = context;
        this.conversation = conversation;
        this.message = message;
        this.sendFlag = sendFlag;
        this.forceReply = forceReply;
        this.callback = callback;

    }
    /**
     * Loops on signalled so that spurious wakeups are ignored. An InterruptedException is logged
     * and ends the wait before any result arrives.
     */
    private void waitFor(Object o){
        synchronized (o){
            try {
                while (!signalled) {
                    o.wait();
                }
            }catch (InterruptedException e){
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private void notifyWaiters(Object o){
        synchronized (o){
            signalled = true;
            o.notifyAll();
        }
    }

    @Override
    public void run() {
        // Draft conversations go through createNewConversation together with the message, and
        // forceReply true skips this step.
        if (forceReply == false && conversation.isDraft()) {
            new ConversationApi().createNewConversation(sendFlag, false, message, conversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {

                @Override
                public void success(Object result) {
                    if (result == null) {
                        callback.onMessageSendFail(null);
                        notifyWaiters(message);
                        return;
                    }
                    if (result instanceof MXError) {
                        callback.onMessageSendFail((MXError) result);
                        notifyWaiters(message);
                        return;
                    }
                    // Any non-null result that is not an MXError is cast to Conversation.
                    Conversation newConversation = (Conversation) result;
                    ConversationManager manager = ConversationManager.getInstance(context);
                    // When the local id is not -999, the new conversation takes over that id and
                    // replaces the stored record and draft. With -999 it is synced as a new
                    // conversation instead.
                    if (conversation.getId() != -999) {
                        newConversation.setId(conversation.getId());
                        manager.updateConversationRecord(conversation.getConversation_id(), newConversation);
                        manager.updateConversationDraft(newConversation);
                    } else
                        manager.syncConversation(newConversation, true);
                    callback.onNewConversationSuccess(newConversation);
                    notifyWaiters(message);
                }

                @Override
                public void failure(MXError error) {
                    callback.onMessageSendFail(error);
                    notifyWaiters(message);
                }
            });
        } else {
            MXLog.log("mxdebug", "[mesage_send]before  sendReplyMessage");
            final int conversationId = message.getConversation_id();
            String url = "/api/v1/conversations/"+conversationId+"/messages";
            // Card messages use their own endpoint. For example, conversation 42 posts to
            // /api/v1/conversations/42/card_message instead of /api/v1/conversations/42/messages.
            if ("card_message".equals(message.getMessage_type())){
                url = "/api/v1/conversations/"+conversationId+"/card_message";
            }

            new ConversationApi().sendMessage(url, sendFlag, forceReply, conversation.isSecretChat(), message, new WBViewCallBack(context){
                @Override
                public void success(Object result) {
                    if (result == null) {
                        callback.onMessageSendFail(null);
                        notifyWaiters(message);
                        return;
                    }
                    if (result instanceof MXError) {
                        MXError mxError = (MXError) result;
                        callback.onMessageSendFail(mxError);
                        notifyWaiters(message);
                        return;
                    }
                    callback.onMessageReplySuccess(conversation, message);
                    notifyWaiters(message);
                }

                @Override
                public void failure(MXError error) {
                    callback.onMessageSendFail(error);
                    notifyWaiters(message);
                }
            });
        }
        // Blocks until a callback signals, so run returns only after the listener has been told
        // the outcome, or after an interrupt.
        waitFor(message);

    }
}
