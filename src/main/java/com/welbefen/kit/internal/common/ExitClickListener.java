/*
 * Sends the leave request for the group at once, with no confirmation dialog, and lets
 * ExitCallBack close the screen with the outcome. MembersCallBack attaches it only when free leave
 * is on.
 */
package com.welbefen.kit.internal.common;

import android.view.View;

import com.welbefen.kit.R;

class ExitClickListener implements View.OnClickListener {

  final MembersCallBack callBack;

  ExitClickListener(MembersCallBack callBack) {
    this.callBack = callBack;
  }

  @Override
  public void onClick(View v) {
    callBack.groupActivity.getGroupService().joinOrLeaveGroup(
            String.valueOf(callBack.groupActivity.getGroupId()), false,
            new ExitCallBack(this, callBack.groupActivity, true, callBack.getContext().getResources()
                    .getString(R.string.mx_warning_dialog_title), callBack.getContext().getResources()
                    .getString(R.string.mx_warning_dialog_in_progress)));
  }
}
