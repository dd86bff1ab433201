package com.welbefen.kit.internal.common;

import android.content.DialogInterface;

import com.welbefen.kit.R;

/**
 * Starts the delete request. The dialog is then closed straight away, and DeleteCallBack handles
 * the outcome.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

  final DeleteClickListener clickListener;

  DeleteConfirmListener(DeleteClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    GroupMembersActivity groupactivity = clickListener.callBack.groupActivity;
    groupactivity.getGroupService().deleteGroup(
            clickListener.callBack.groupActivity.getGroupId(),
            new DeleteCallBack(this, groupactivity, true, clickListener.callBack.mContext
                    .getResources().getString(R.string.mx_warning_dialog_title),
                    clickListener.callBack.mContext.getResources().getString(
                            R.string.mx_warning_dialog_in_progress)));
    dialog.dismiss();
  }
}
