/*
 * Negative-button handler of the add-department dialog shown by ContactLongClickListener; it only
 * dismisses the dialog and sends no request.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

class CancelAddListener implements DialogInterface.OnClickListener {
   final ContactLongClickListener listener;

   CancelAddListener(ContactLongClickListener listener) {
      this.listener = listener;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
