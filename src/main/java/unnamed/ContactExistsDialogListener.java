/*
 * Button handler for the contact-already-exists notice raised by ContactPermissionListener;
 * pressing the button only dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class ContactExistsDialogListener implements DialogInterface.OnClickListener {
    final ContactPermissionListener permissionListener;

    ContactExistsDialogListener(ContactPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
