/*
 * Negative-button handler of the delete dialog shown by ContactLongClickListener; it only
 * dismisses the dialog and leaves the contact untouched.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
   final ContactLongClickListener listener;

   CancelDeleteListener(ContactLongClickListener listener) {
      this.listener = listener;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
