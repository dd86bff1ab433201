/*
 * Long-press handler for the conversation list. For an ordinary conversation row it opens a
 * confirm dialog. The OK button gets the row's conversation and position, and Cancel just closes
 * the dialog.
 */
package com.welbefen.kit.internal.contact;

import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.widget.MXDialog;

class ConversationLongClickListener implements AdapterView.OnItemLongClickListener
{

  final GroupContactActivity activity;

  ConversationLongClickListener(GroupContactActivity groupContactActivity)
  {
    activity = groupContactActivity;
  }

  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // A position equal to the list size is the footer row. In corporate-chat mode no prompt is
    // offered at all. Returning true consumes the press in every case.
    if (position != activity.corporateChats.size() && !activity.isCorporateChat) {
      MXDialog.Builder builder = new MXDialog.Builder(activity);
      Conversation conversation = activity.corporateChats.get(position).mConversation;
      builder.setMessage(R.string.mx_ask_delete_multi_conversation);
      builder.setPositiveButton(R.string.mx_ok, new DeleteConfirmListener(this, conversation, position));
      builder.setNegativeButton(R.string.mx_cancel, new CancelDialogListener(this));
      builder.create().show();
    }
    return true;
  }

}
