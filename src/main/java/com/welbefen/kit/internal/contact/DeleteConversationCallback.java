/*
 * Handles the reply to a confirmed conversation delete; only success is overridden. On success it
 * resets the conversation's stored state and drops the row from the activity's list. It then
 * updates the footer count, redraws the list, refreshes the chat list and closes the confirm
 * dialog.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;

import unnamed.ChatDatabase;

class DeleteConversationCallback extends WBViewCallBack
{

  final DeleteConfirmListener confirmListener;

  final DialogInterface dialog;

  DeleteConversationCallback(DeleteConfirmListener confirmListener,
      Context context, boolean hasProgressDialog, String title, String progressMessage,
      DialogInterface dialog)
  {
    super(context, hasProgressDialog, title, progressMessage);
    this.confirmListener = confirmListener;
    this.dialog = dialog;
  }

  @Override
  public void success(Object result) {

    ChatDatabase.getInstance(mContext).resetConversationState(confirmListener.conversation);
    // Removal is by the index captured at long-press time, so the list must not have changed since
    // then. The count on the next line is read after this removal.
    confirmListener.longClickListener.activity.corporateChats.remove(confirmListener.position);
    confirmListener.longClickListener.activity.countView.setText(confirmListener.longClickListener.activity.getString(
       R.string.mx_group_contact_count, confirmListener.longClickListener.activity.corporateChats.size()));
    confirmListener.longClickListener.activity.onLoad();
    ChatController.getInstance().refreshChatList(mContext);
    dialog.dismiss();
  }
}
