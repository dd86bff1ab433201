/*
 * Opens the rename screen for the group and waits for its reply under REQUEST_CHANGE_NAME, which
 * GroupMembersActivity handles by reading back "group_name". MembersCallBack attaches this
 * listener only for admins of groups with free leave.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.view.View;

import com.welbefen.kit.internal.circle.WorkcircleSettingChangeNameActivity;

class ChangeNameClickListener implements View.OnClickListener {

  final MembersCallBack callBack;

  ChangeNameClickListener(MembersCallBack callBack) {
    this.callBack = callBack;
  }

  @Override
  public void onClick(View v) {
    Intent changeNameIntent = new Intent(callBack.groupActivity,
            WorkcircleSettingChangeNameActivity.class);

    String groupName = callBack.groupActivity.getGroupName();

    // A null name is not put into the intent; the group id always is.
    if (groupName != null) {
      changeNameIntent.putExtra("group_name", groupName);
    }
    changeNameIntent.putExtra("group_id", callBack.groupActivity.getGroupId());

    callBack.groupActivity.startActivityForResult(changeNameIntent,
            GroupMembersActivity.REQUEST_CHANGE_NAME);
  }
}
