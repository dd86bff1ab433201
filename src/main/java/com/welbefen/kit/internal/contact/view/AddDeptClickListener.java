/*
 * Positive-button handler for the add-department dialog that ContactLongClickListener shows on a
 * long-pressed department row. It passes the owning view's user id and the department id to
 * ContactRepository.loadCustomOptions with an AddDeptCallBack, then dismisses the dialog without
 * waiting for the result.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;

import unnamed.ContactRepository;

class AddDeptClickListener implements DialogInterface.OnClickListener {
   final ContactLongClickListener listener;
   final ContactDepartment department;

   AddDeptClickListener(ContactLongClickListener listener, ContactDepartment department) {
      this.listener = listener;
      this.department = department;
   }

   public void onClick(DialogInterface dialog, int which) {
      ContactRepository.getInstance().loadCustomOptions(this.listener.contactView.userId, this.department.getDept_id(), new AddDeptCallBack(this, this.listener.contactView.context));
      dialog.dismiss();
   }
}
