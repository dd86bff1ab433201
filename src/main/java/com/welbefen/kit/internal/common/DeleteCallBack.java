/*
 * Finishes the group screen once a group delete request succeeds. It tells the caller, through the
 * shared result intent, that the group's list needs reloading. It reaches the activity through
 * DeleteConfirmListener, so it needs a listener built from a DeleteClickListener, whose
 * clickListener is set.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class DeleteCallBack extends WBViewCallBack {

  final DeleteConfirmListener listener;

  DeleteCallBack(DeleteConfirmListener listener, Context context, boolean reloadData, String title,
          String process) {
    super(context, reloadData, title, process);
    this.listener = listener;
  }

  @Override
  public void failure(MXError error) {
    // Failure is left entirely to WBViewCallBack, and the screen stays open.
    super.failure(error);
  }

  @Override
  public void success(Object result) {
    this.listener.clickListener.callBack.groupActivity.getResultIntent()
            .putExtra("need_reload", true);
    this.listener.clickListener.callBack.groupActivity.getResultIntent()
            .putExtra("group_id",
                    listener.clickListener.callBack.groupActivity.getGroupId());
    this.listener.clickListener.callBack.groupActivity.setResult(
            Activity.RESULT_OK,
            listener.clickListener.callBack.groupActivity.getResultIntent());
    listener.clickListener.callBack.groupActivity.finish();
  }
}
