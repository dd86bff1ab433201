/*
 * Completes the forward of a pan file into the current conversation. On failure it closes the
 * sending progress dialog and defers to the base callback. On success it parses the returned
 * message with its replies and stores it in the chat database, taking the new row id as the
 * message id. It then updates the conversation's last message, marks chat settings dirty and
 * closes the progress dialog. Finally it broadcasts a forced message refresh guarded by the app
 * signature permission and finishes the pan activity.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationParser;

class SendSuccessCallBack extends WBViewCallBack {

    final SendToConversationListener listener;

    final ProgressDialog progressDialog;

    SendSuccessCallBack(SendToConversationListener listener, Context context, ProgressDialog progressDialog) {
        super(context);
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void failure(MXError error) {
        progressDialog.dismiss();
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        super.success(result);
        JSONObject domain = (JSONObject) result;
        ConversationParser conversationParser = new ConversationParser();
        ConversationMessage conversationMessage = conversationParser.parseMessageWithReplies(domain);
        conversationMessage.setLocalSortId(null);
        ChatDatabase database = ChatDatabase.getInstance(listener.itemListener.owner);
        // The id returned by insertMessage is set on the message before
        // updateConversationLastMessage, so that update carries the stored message's id.
        conversationMessage.setId(database.insertMessage(conversationMessage));
        database.updateConversationLastMessage(conversationMessage, PanMainActivity.getConversationId(listener.itemListener.owner), PanMainActivity.getCurrentAccountId(listener.itemListener.owner));
        ChatSettings.getInstance().markDirty();
        // The dialog is dismissed only while it is still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent broadIntent = new Intent("com.welbefen.action.message.refresh");
        broadIntent.putExtra("com.welbefen.action.message.refresh.force", true);
        context.sendBroadcast(broadIntent, MXKit.getInstance().getAppSignaturePermission());
        listener.itemListener.owner.finish();
    }
}
