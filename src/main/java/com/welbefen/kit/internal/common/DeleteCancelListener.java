/*
 * Negative button of the delete dialog: it only closes the dialog, so no delete request is sent.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

  final DeleteClickListener clickListener;

  DeleteCancelListener(DeleteClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
