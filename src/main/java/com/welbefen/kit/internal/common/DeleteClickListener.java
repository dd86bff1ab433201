/*
 * Asks for confirmation before deleting the group. The dialog's OK button hands control to
 * DeleteConfirmListener, which sends the request; Cancel goes to DeleteCancelListener.
 */
package com.welbefen.kit.internal.common;

import android.app.Dialog;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXDialog;

class DeleteClickListener implements View.OnClickListener {

  final MembersCallBack callBack;

  DeleteClickListener(MembersCallBack callBack) {
    this.callBack = callBack;
  }

  @Override
  public void onClick(View v) {
    MXDialog.Builder builder = new MXDialog.Builder(callBack.groupActivity);
    builder.setTitle(callBack.getContext().getResources().getString(R.string.mx_warning_dialog_title));
    builder.setMessage(R.string.mx_work_circle_setting_delete_alert);
    builder.setPositiveButton(R.string.mx_ok, new DeleteConfirmListener(this));
    builder.setNegativeButton(R.string.mx_cancel, new DeleteCancelListener(this));
    Dialog mDialog = builder.create();
    // Cancelable, so the back key closes the dialog without deleting, the same as Cancel.
    mDialog.setCancelable(true);
    mDialog.show();
  }
}
