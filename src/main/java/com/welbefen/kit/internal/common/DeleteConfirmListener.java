package com.welbefen.kit.internal.common;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CollectionObject;

import unnamed.CloudFileDownloader;

/**
 * Positive button of a delete dialog. Made with a DeleteClickListener, it starts the group delete
 * request; the dialog is then closed straight away, and DeleteCallBack handles the outcome. Made with
 * a safety deposit box item, the list changes only after DeleteCallback reports success.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

  final DeleteClickListener clickListener;
  final SafetyDepositBoxNewActivity activity;
  final CollectionObject object;

  DeleteConfirmListener(DeleteClickListener clickListener) {
    this.clickListener = clickListener;
    this.activity = null;
    this.object = null;
  }

  DeleteConfirmListener(SafetyDepositBoxNewActivity activity, CollectionObject object) {
    this.activity = activity;
    this.object = object;
    this.clickListener = null;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (clickListener == null) {
      (new CloudFileDownloader()).deleteStrongBoxMessage(this.object, new DeleteCallback(this, this.activity));
      // Dismissed at once, without waiting for the server reply.
      dialog.dismiss();
      return;
    }
    GroupMembersActivity groupactivity = clickListener.callBack.groupActivity;
    groupactivity.getGroupService().deleteGroup(
            clickListener.callBack.groupActivity.getGroupId(),
            new DeleteCallBack(this, groupactivity, true, clickListener.callBack.getContext()
                    .getResources().getString(R.string.mx_warning_dialog_title),
                    clickListener.callBack.getContext().getResources().getString(
                            R.string.mx_warning_dialog_in_progress)));
    dialog.dismiss();
  }
}
