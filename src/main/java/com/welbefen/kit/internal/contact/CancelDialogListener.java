package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

/**
 * Negative button of the delete prompt; it only closes the dialog.
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{

  final ConversationLongClickListener longClickListener;

  CancelDialogListener(ConversationLongClickListener conversationlongclicklistener)
  {
    longClickListener = conversationlongclicklistener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
  }
}
