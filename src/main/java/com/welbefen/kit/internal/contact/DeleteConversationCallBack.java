/*
 * When the wrapped request reports success, it deletes the conversation from the local chat
 * database and drops it from both the full and the filtered lists of the search screen. It then
 * reruns the current query so the screen redraws, refreshes the main chat list, and closes the
 * confirmation dialog.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;

import unnamed.ChatDatabase;

class DeleteConversationCallBack extends WBViewCallBack {

    final DeleteConfirmListener confirmListener;

    final DialogInterface dialog;

    DeleteConversationCallBack(DeleteConfirmListener confirmListener,
                               Context mContext,
                               boolean showProgress,
                               String title,
                               String message,
                               DialogInterface dialog) {
        super(mContext, showProgress, title, message);
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void success(Object data) {
        ChatDatabase msgRealm = ChatDatabase.getInstance(mContext);
        msgRealm.deleteConversation(confirmListener.conversation);
        GroupContactSearchActivity act = confirmListener.itemListener.activity;
        act.groupContactList_result.remove(confirmListener.conversation);
        act.groupContactList.remove(confirmListener.conversation);
        // Re-filtering with the box's current text rebuilds the result list and hands it to the
        // adapter; removing the item from the lists alone would not redraw the list view.
        act.searchChats(act.searchET.getText().toString());
        ChatController.getInstance().refreshChatList(mContext);
        dialog.dismiss();
    }
}
