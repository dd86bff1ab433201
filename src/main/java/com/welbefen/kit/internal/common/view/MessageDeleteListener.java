/*
 * Handles confirmation in the delete dialog for one top-level message. It asks the screen's
 * message service to delete the message by its item id. It passes itself to DeleteMessageCallBack,
 * so the success step can reach the screen and the message.
 */
package com.welbefen.kit.internal.common.view;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;

class MessageDeleteListener implements DeleteBottomDialog.DataChangedListener {

  public MessageDeleteListener(DetailMessageScreen screen, MessagePO messagePO)
  {
    this.screen = screen;
    po = messagePO;
  }

  final DetailMessageScreen screen;
  public final MessagePO po;
  public void updateDataAfterChange()
  {
    screen.messageService.deleteMessage(
        po.getMessageItemPO().getId(),
        new DeleteMessageCallBack(this, screen.context, true, screen.context.getResources().getString(R.string.mx_warning_dialog_title), screen.context.getResources().getString(R.string.mx_warning_dialog_in_progress)));
  }
}
