/*
 * Long-press handler for NormalContactView's contact list. It reads the list at the top of the
 * view's contact stack and looks at the pressed row's type. Depending on that type, it opens a
 * confirmation dialog whose buttons are the add-department or delete-friend listeners and their
 * cancel counterparts. Those listeners reach back through this object's view to get the user id
 * and context.
 */
package com.welbefen.kit.internal.contact.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.List;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener {
   final NormalContactView contactView;

   ContactLongClickListener(NormalContactView contactView) {
      this.contactView = contactView;
   }

   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // An id of -1 has no contact behind it, so the press is consumed with no dialog. Search mode
      // also consumes the press without a dialog.
      if (id == -1L) {
         return true;
      } else if (this.contactView.params.isNeedSearch()) {
         return true;
      } else {
         List<IContact> contacts = this.contactView.contactStack.peek().getList();
         int currentDepartID = this.contactView.contactStack.peek().getDepartID();
         MXDialog.Builder builder = new MXDialog.Builder(this.contactView.context);
         // The row id, not the position, indexes the stack's list.
         int contactIndex = (int)id;
         switch(contacts.get(contactIndex).getContactType()) {
         case DEPARTMENT:
            // When the contact manager disables adding, the case breaks out and the method returns
            // false.
            if (!MXUIEngine.getInstance().getContactManager().isDisableUserContactAddActionEnabled()) {
               ContactDepartment dept = (ContactDepartment)contacts.get(contactIndex);
               builder.setTitle(R.string.mx_ask_add_department_title);
               builder.setMessage(R.string.mx_ask_add_department_message);
               builder.setPositiveButton(R.string.mx_ok, new AddDeptClickListener(this, dept));
               builder.setNegativeButton(R.string.mx_cancel, new CancelAddListener(this));
               builder.fixMXDialogWidthAndShow((Activity)this.contactView.context, builder);
               return true;
            }
            break;
         case PEOPLE:
            if (!MXUIEngine.getInstance().getContactManager().isDisableUserContactDeleteActionEnabled()) {
               // People can be deleted only from the root list, whose department id is -1.
               if (currentDepartID == -1) {
                  ContactPeople people = (ContactPeople)contacts.get(contactIndex);
                  String message = null;
                  // With new-friend support, the prompt names the person through the format
                  // string; otherwise a generic delete-person text is used.
                  if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this.contactView.context)) {
                     message = String.format(this.contactView.getResources().getString(R.string.mx_ask_delete_friend), people.getPerson_name());
                  } else {
                     message = this.contactView.context.getResources().getString(R.string.mx_ask_delete_person);
                  }

                  builder.setMessage(message);
                  builder.setPositiveButton(R.string.mx_delete, new DeleteFriendClickListener(this, people));
                  builder.setNegativeButton(R.string.mx_cancel, new CancelDeleteListener(this));
                  builder.setCancelable(true);
                  builder.fixMXDialogWidthAndShow((Activity)this.contactView.context, builder);
                  return true;
               }
            }
         }

         // False leaves the long press unconsumed for rows that got no dialog.
         return false;
      }
   }
}
