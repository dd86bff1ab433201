package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

/**
 * Negative button of the delete prompt; it only closes the dialog and changes nothing. Made with a
 * ConversationLongClickListener or an ItemLongClickListener.
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{

  final ConversationLongClickListener longClickListener;

  final ItemLongClickListener itemListener;

  CancelDialogListener(ConversationLongClickListener conversationLongClickListener)
  {
    longClickListener = conversationLongClickListener;
    itemListener = null;
  }

  CancelDialogListener(ItemLongClickListener itemListener) {
    this.itemListener = itemListener;
    this.longClickListener = null;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
