/*
 * Handles the reply to the leave request sent by ExitClickListener and closes the group screen in
 * every case. The caller gets RESULT_OK with "need_reload" and the group id only when a group
 * comes back whose has_joined_by is not "true". Otherwise it gets RESULT_CANCELED.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class ExitCallBack extends WBViewCallBack {

  final ExitClickListener listener;

  ExitCallBack(ExitClickListener listener, Context context, boolean reloadData, String title,
          String process) {
    super(context, reloadData, title, process);
    this.listener = listener;
  }

  @Override
  public void failure(MXError error) {
    super.failure(error);
  }

  @Override
  public void success(Object arg1) {
    GroupPO group = (GroupPO) arg1;
    if (group != null) {
      // Comparing from the literal means a null has_joined_by takes the else branch instead of
      // throwing.
      if ("true".equals(group.getHas_joined_by())) {
        listener.callBack.groupActivity.setResult(Activity.RESULT_CANCELED);
      } else {
        listener.callBack.groupActivity.getResultIntent().putExtra("need_reload", true);
        listener.callBack.groupActivity.getResultIntent().putExtra("group_id",
                listener.callBack.groupActivity.getGroupId());
        listener.callBack.groupActivity.setResult(Activity.RESULT_OK,
                listener.callBack.groupActivity.getResultIntent());
      }
    } else {
      // A null result gives no group to check, so nothing is marked for reload.
      listener.callBack.groupActivity.setResult(Activity.RESULT_CANCELED);
    }
    listener.callBack.groupActivity.finish();
  }
}
