/*
 * Positive-button handler of the delete dialog for a root-list person. It calls
 * ContactService.updatePersonalContact with false and the person id, attaching a
 * DeleteFriendCallBack, and dismisses the dialog before the result arrives.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import unnamed.ContactService;

class DeleteFriendClickListener implements DialogInterface.OnClickListener {
   final ContactLongClickListener listener;
   final ContactPeople people;

   DeleteFriendClickListener(ContactLongClickListener listener, ContactPeople people) {
      this.listener = listener;
      this.people = people;
   }

   public void onClick(DialogInterface dialog, int which) {
      new ContactService().updatePersonalContact(false, this.people.getPerson_id(), new DeleteFriendCallBack(this, this.listener.contactView.context));
      dialog.dismiss();
   }
}
