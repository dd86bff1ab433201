/*
 * Answers a contacts choice dialog: a click closes the dialog, requests both contacts permissions,
 * and passes the clicked index to a ContactsPermissionListener, which writes the contact once the
 * permissions are granted.
 */
package com.welbefen.kit.internal.common.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.runtimepermission.PermissionRequest;

class ContactsPermissionChoiceListener implements DialogInterface.OnClickListener {

    private final PermissionRequest permissionRequest;
    /**
     * Package-visible so ContactsPermissionListener can read context, name and detail.
     */
    final Context context;
    final String name;
    final String detail;

    ContactsPermissionChoiceListener(PermissionRequest permissionRequest, Context context, String name, String detail) {
        this.permissionRequest = permissionRequest;
        this.context = context;
        this.name = name;
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, new ContactsPermissionListener(this, which));
    }
}
