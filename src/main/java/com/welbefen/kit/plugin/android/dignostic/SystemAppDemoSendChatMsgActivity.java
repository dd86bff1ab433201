/*
 * A test screen that sends a chosen number of numbered text messages, one after another, into an
 * existing conversation. sendMsg validates and parses the two fields, looks up the conversation
 * for the current user and starts a worker thread. createTextMsgAndSend builds and queues one
 * message and, on each reported success, calls itself with the next number until the total is
 * passed. The send button is disabled while the chain runs and restored when it ends or a send
 * fails, with every button change posted to the main thread.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import unnamed.ChatDatabase;
import unnamed.ConversationMessageSender;

public class SystemAppDemoSendChatMsgActivity extends BaseActivity {
    private EditText mx_send_msg_num;
    private Button mx_send_btn;
    private EditText mx_send_msg_to_conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_sys_demo_app_send_chat_msg_layout);
        mx_send_msg_num = (EditText) findViewById(R.id.mx_send_msg_num);
        mx_send_btn = (Button) findViewById(R.id.mx_send_btn);
        mx_send_msg_to_conversation = (EditText) findViewById(R.id.mx_send_msg_to_conversation);
        mx_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
    }

    private void sendMsg() {
        String conversationIdStr = mx_send_msg_to_conversation.getText().toString();
        // Empty or non-digit input stops here. Digit-only strings beyond the int range are rejected
        // below when parseInt throws.
        if (TextUtils.isEmpty(conversationIdStr) || TextUtils.isDigitsOnly(conversationIdStr) == false) {
            WBSysUtils.toast(this, "会话ID必须是数字", Toast.LENGTH_SHORT);
            return;
        }
        String numStr = mx_send_msg_num.getText().toString();
        if (TextUtils.isEmpty(numStr) || TextUtils.isDigitsOnly(numStr) == false) {
            WBSysUtils.toast(this, "发送条数必须是数字", Toast.LENGTH_SHORT);
            return;
        }

        final int conversationId;
        final int sendNum;
        try {
            conversationId = Integer.parseInt(conversationIdStr);
            sendNum = Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            WBSysUtils.toast(this, "会话ID或发送条数超出范围", Toast.LENGTH_SHORT);
            return;
        }
        // The current user's id serves both for the conversation lookup and as sender of every
        // message.
        final int currentUserId = MXAPI.getInstance(this)
                                       .currentUser()
                                       .getId();
        final Conversation mConversation =
            ChatDatabase.getInstance(this).getConversation(conversationId, currentUserId);
        // Sending starts off the main thread; later steps run on whatever thread delivers the
        // sender's success callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Numbering starts at 1, so for sendNum 3 the bodies are 1, 2 and 3, and the
                // fourth call (4 > 3) only restores the button; sendNum 0 sends nothing.
                createTextMsgAndSend(mConversation, currentUserId, 1, sendNum);
            }
        }).start();
    }

    private void createTextMsgAndSend(
            final Conversation mConversation,
            final int currentUserId,
            final int count,
            final int totalCount) {
        // Passing the total ends the chain; the button is restored through a main-thread Handler
        // because this method runs off the main thread.
        if (count > totalCount) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mx_send_btn.setClickable(true);
                    mx_send_btn.setText("发送消息");
                }
            });
            return;
        }

        // Disabled before each send, so taps during the chain do nothing; posting keeps view
        // changes on the main thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mx_send_btn.setClickable(false);
                mx_send_btn.setText("发送中...");
            }
        });

        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("text_message");
        message.setConversation_id(mConversation.getConversation_id());
        // The body is the message's place in the sequence, as text.
        message.setBody_text(count + "");
        message.setCurrent_user_id(currentUserId);
        message.setSender_id(currentUserId);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setLocal_id("a_" +
                            WBSysUtils.getConversationMsgLocalId(15));
        message.setUnread(true);
        message.setGroupMessageAllRead(false);
        // The secret-chat flag is copied from the conversation as the string "true" or "false".
        if (mConversation.isSecretChat()) {
            message.setIs_secret_chat("true");
        } else {
            message.setIs_secret_chat("false");
        }
        // Only onMessageReplySuccess moves the chain on; onNewConversationSuccess does nothing
        // here, and onMessageSendFail ends the chain.
        ConversationMessageSender.getInstance()
                                 .queueDraftSend(SystemAppDemoSendChatMsgActivity.this,
                                                 mConversation, message,
                                                 new ConversationMessageSender.MessageActionListener() {
                                                     @Override
                                                     public void onNewConversationSuccess(
                                                             Conversation newConversation) {
                                                     }

                                                     @Override
                                                     public void onMessageReplySuccess(
                                                             Conversation newConversation,
                                                             ConversationMessage res_message) {

                                                         // Recursing from the success callback sends the next
                                                         // message only after this one is confirmed, so the
                                                         // numbers go out in order.
                                                         createTextMsgAndSend(mConversation,
                                                                              currentUserId,
                                                                              count + 1,
                                                                              totalCount);
                                                     }

                                                     @Override
                                                     public void onMessageSendFail(MXError mxError) {
                                                         // A failure stops the chain at this message, so
                                                         // later numbers are not sent, and the button is made
                                                         // usable again.
                                                         new Handler(getMainLooper()).post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 mx_send_btn.setClickable(true);
                                                                 mx_send_btn.setText("发送消息");
                                                             }
                                                         });
                                                     }
                                                 });

    }
}
