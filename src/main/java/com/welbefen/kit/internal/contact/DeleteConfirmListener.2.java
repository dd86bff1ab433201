package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import unnamed.ConversationService;

/**
 * Positive button of the delete prompt. Holds the conversation and row position captured at long
 * press.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{

  final ConversationLongClickListener longClickListener;

  final Conversation conversation;

  final int position;

  DeleteConfirmListener(final ConversationLongClickListener longClickListener,
      Conversation conversation, int position)
  {
    this.longClickListener = longClickListener;
    this.conversation = conversation;
    this.position = position;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt) {

    // The prompt is passed to the callback, which dismisses it only after the server call
    // succeeds.
    new ConversationService().updateMultiConversation(false,
        conversation.getConversation_id(), new DeleteConversationCallback(this,
            longClickListener.activity, true, longClickListener.activity.getResources().getString(
                R.string.mx_warning_dialog_title), longClickListener.activity.getResources().getString(
                R.string.mx_warning_dialog_in_progress), paramDialogInterface));
  }
}
