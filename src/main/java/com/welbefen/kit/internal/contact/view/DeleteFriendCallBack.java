/*
 * Completion callback for the delete request sent by DeleteFriendClickListener. After the base
 * success handling, it calls ContactRepository.getContactCount with the user id and the deleted
 * person's id, calls ChatSettings.show, and then makes the contact view go back.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;

import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.ChatSettings;
import unnamed.ContactRepository;

class DeleteFriendCallBack extends WBViewCallBack {
   final DeleteFriendClickListener clickListener;

   DeleteFriendCallBack(DeleteFriendClickListener listener, Context context) {
      super(context);
      this.clickListener = listener;
   }

   public void success(Object results) {
      super.success(results);
      ContactRepository.getInstance().getContactCount(this.mContext, this.clickListener.listener.contactView.userId, this.clickListener.people.getPerson_id());
      ChatSettings.getInstance().show();
      this.clickListener.listener.contactView.goBack();
   }
}
