/*
 * Shows a secret chat: it blocks screenshots with FLAG_SECURE in both onCreate and onResume, hides
 * the extra title-bar controls, and offers a reduced long-press menu. Each message list passed to
 * shareMessages is filtered in place. On the first pass only, recall messages and recall notices
 * are removed. On every pass, read messages whose time since being marked read exceeds their
 * remaining time are removed. The removed messages are deleted from the database, their timers are
 * cancelled, their file ids are marked read, and they are dropped from the cache when needed.
 * exitConversation uses the fromSecretChat flag, read in onCreate, to choose between the
 * chat-finish listener and a plain finish.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ChatDatabase;
import unnamed.MessageCache;
import unnamed.PreferenceHelper;
import unnamed.SecretMessageTimer;

public class ConversationSecretActivity extends ConversationActivity {


    /**
     * 是否为首次处理消息列表
     */
    private boolean cleanupPending = true;
    /**
     * Read in onCreate from the "mxkit_from_secret_chat" extra, defaulting to false; when true,
     * exitConversation always finishes this screen instead of calling the finish listener.
     */
    private boolean fromSecretChat;


    /**
     * Reloads the messages once if a load is still pending.
     */
    private void resetAndRefresh() {
        // Posted to the main handler, so it runs after the current work on the UI thread.
        // canLoadMore is cleared before setForwardMode, so a second posted run does nothing unless
        // something else sets canLoadMore again.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (canLoadMore) {
                    canLoadMore = false;
                    setForwardMode(false, -1);
                }
            }
        });
    }


    /**
     * Despite the name, this closes the long-click options dialog on the main thread. It nulls the
     * reference so a later call does nothing.
     */
    private void dismissProgressDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (longClickOptionsDialog != null && longClickOptionsDialog.isShowing()) {
                    longClickOptionsDialog.dismiss();
                    longClickOptionsDialog = null;
                }
            }
        });
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        conversationCountView.setVisibility(View.GONE);
        emojiButton3.setVisibility(View.GONE);
        emojiButton4.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        secretTitleView.setVisibility(View.VISIBLE);
        // This runs after the GONE above, so INVISIBLE wins and emojiButton4 keeps its layout
        // space while hidden.
        emojiButton4.setVisibility(View.INVISIBLE);
        callButton.setVisibility(View.GONE);

    }


    @Override
    protected void shareMessages(List<ConversationMessage> messages, boolean needToSave) {
        // A null list, a missing user or identity, or local deletion being switched off all return
        // early. In those cases cleanupPending stays true, and the dialog is not dismissed or the
        // refresh posted.
        if (messages == null)
            return;

        final UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserAccount == null
                || currentUserAccount.getCurrentIdentity() == null)
            return;

        if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
            return;
        }


        // Each message whose body equals the top-tip string is swapped to index 0; for example, a
        // tip at index 3 trades places with the first message. If several messages match, the last
        // one ends up first.
        for (int i = 0; i < messages.size(); i++) {
            if (getString(R.string.mx_secret_converastion_top_tip).equals(messages.get(i).getBody_text())) {
                Collections.swap(messages, 0, i);
            }
        }

        final List<ConversationMessage> needToBeLocalDeleteMessages = new ArrayList<ConversationMessage>();

        if (messages.size() > 0) {

            for (ConversationMessage m : messages) {

                long readedtime = m.getMarkReadTime();
                long currentTime = System.currentTimeMillis();

                // Elapsed milliseconds since the message was marked read. A readedtime of 0 means
                // it was never marked, which is why the expiry check below requires it to be
                // non-zero.
                long period = currentTime - readedtime;

                // Compared directly with period below. Example: a message read 30000 ms ago with
                // 20000 left gives 30000 > 20000, so it is queued for deletion.
                long secondTime = SecretMessageTimer.getRemainingTime(ConversationSecretActivity.this, m);

                String body = m.getBody_text();

                // Recall cleanup happens only on the first pass and only for messages with a body.
                // Each `continue` skips the expiry check for that message.
                if(cleanupPending && body != null) {
                    switch (m.getMessageMode()) {
                        // The sender's own recalled messages are deleted even when unread;
                        // recalled messages from others are deleted only once read.
                        case REVOKED:
                            //若为自己未读消息也执行删除
                            if(m.getSender_id() == m.getCurrent_user_id()){
                                needToBeLocalDeleteMessages.add(m);
                                continue;
                            }
                            if(!m.isUnread())
                                //已读的撤回消息执行删除
                                needToBeLocalDeleteMessages.add(m);
                            continue;
                        case SYSTEM:

                            if (body.contains("撤回了一条消息")) {
                                //不展示撤回提示消息
                                needToBeLocalDeleteMessages.add(m);
                                continue;
                            }

                            // Other system messages fall through, but the expiry check excludes
                            // SYSTEM, so they are kept.
                            break;
                    }

                }


                //做过滤：排除掉系统消息、撤回消息
                if(m.getMessageMode() != ConversationMessage.Mode.SYSTEM && m.getMessageMode()!=ConversationMessage.Mode.REVOKED && !m.isUnread()){
                    //不是系统消息、不是撤回消息 && 己读内容
                    if(period > secondTime && readedtime != 0){
                        // Only read messages that are neither system nor recalled can expire here.
                        needToBeLocalDeleteMessages.add(m);
                    }
                }

            }
        }

        if (needToBeLocalDeleteMessages.size() > 0) {
            // For each queued message, the timer is cancelled before the database row is deleted
            // under the current identity, so no timer outlives its message.
            final List<Integer> fileids = new ArrayList<Integer>();
            for (ConversationMessage m : needToBeLocalDeleteMessages) {
                fileids.add(m.getFile_id());

                SecretMessageTimer.getInstance().cancelTimer(m.getMessage_id());
                ChatDatabase.getInstance(ConversationSecretActivity.this).deleteMessage(m.getMessage_id(), currentUserAccount.getCurrentIdentity().getId());

            }


            // Joins the file ids with commas, for example [12, 34] becomes "12,34"; the trailing
            // comma is trimmed only when at least one id was written.
            StringBuffer sb = new StringBuffer();
            for (Integer i : fileids) {
                sb.append(i.intValue());
                sb.append(",");
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            MessageReadMarker.getInstance().doMarkRead(this, true, sb.toString(), true);


            // When needToSave is false, the same messages are also removed from the in-memory
            // cache list for this conversation.
            if(!needToSave){
                List<ConversationMessage> caches = MessageCache.getInstance().queryConversationMessages(conversation.getConversation_id());
                if(caches != null){
                    caches.removeAll(needToBeLocalDeleteMessages);
                }

            }


            // Mutates the caller's list, so the caller sees the filtered messages directly.
            messages.removeAll(needToBeLocalDeleteMessages);

        }

        // Cleared only on paths that reach this point, which makes the recall cleanup above a
        // one-time step per screen.
        cleanupPending = false;
        dismissProgressDialog();
        resetAndRefresh();
    }


    /**
     * The incoming options set is ignored and a new one is built. DELETE and MORE are always
     * present, and REVOKE is offered only for the user's own messages whose send state is not 2.
     */
    @Override
    protected Set<OptionsItemBean> getMessageOptions(ConversationMessage message, Set<OptionsItemBean> options) {
        options = new HashSet<OptionsItemBean>();
        options.add(OptionsItemBean.DELETE);

        if (message.getSender_id() == conversation.getCurrent_user_id() &&
                message.getMessageSendState() != 2)//自己发的消息才能有撤回功能
            options.add(OptionsItemBean.REVOKE);

        if ("voice_file".equals(message.getMessage_type())) {
            // Offers whichever audio route is not currently in use for this chat.
            if (ChatController.getInstance().isSpeakerClosed(this, chatTitle)) {
                options.add(OptionsItemBean.USE_SPEAKERS);
            } else {
                options.add(OptionsItemBean.USE_EARPIECE);
            }

        }


        /**
         * 语音转文字
         */
        if (PreferenceHelper.getBoolean(this, "mx_cm_speech_recognize_enable", false)) {
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE ||
                    message.getMessageMode() == ConversationMessage.Mode.SENDER_VOICE) {
                // Convert state 0 or -1 offers conversion, 1 offers stop, and any other value
                // offers retracting the text.
                if (message.getVoiceConvertState() == 0 || message.getVoiceConvertState() == -1) {
                    options.add(OptionsItemBean.TRANSLATE_TO_TEXT);
                } else if (message.getVoiceConvertState() == 1) {
                    options.add(OptionsItemBean.STOP_TRANSLATE);
                } else {
                    options.add(OptionsItemBean.RETRACT_TEXT);
                }
            }
        }


        if (message.getMessageSendState() == 2) {
            options.remove(OptionsItemBean.REVOKE);
        }

        options.add(OptionsItemBean.MORE);

        return options;
    }


    /**
     * The listener returns to the chat root only when one is registered and the screen was not
     * opened from a secret chat; otherwise the activity finishes.
     */
    @Override
    protected void exitConversation() {
        super.exitConversation();
        final ChatManager.OnChatFinishListener listener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
        if (listener != null && !fromSecretChat) {
            listener.onBackToChatRoot(this);
        } else {
            this.finish();
        }
    }


    @Override
    protected void handleIntentData() {

        // Only the current identity id and the "conversation_object" extra are read from the
        // intent.
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_object");


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 禁止截屏
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().pushActivity2Stack(this);
        fromSecretChat = getIntent().getBooleanExtra("mxkit_from_secret_chat", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);
    }
}
