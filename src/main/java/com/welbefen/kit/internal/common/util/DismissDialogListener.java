/*
 * Closes the contact-exists notice built by ContactsPermissionListener when its OK button is
 * pressed; the click only dismisses the dialog.
 */
package com.welbefen.kit.internal.common.util;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    private final ContactsPermissionListener permissionListener;

    DismissDialogListener(ContactsPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
