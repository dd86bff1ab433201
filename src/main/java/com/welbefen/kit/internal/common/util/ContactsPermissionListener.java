/*
 * Runs the contact action after the contacts permissions resolve, using the dialog choice captured
 * by ContactsPermissionChoiceListener. Choice 0 adds a new contact unless ContactChecker already
 * finds one for the name and detail, in which case a non-cancelable notice is shown instead; any
 * other index saves into an existing contact. A denial only logs, and a rationale request shows
 * the permission explanation dialog built from the denied names.
 */
package com.welbefen.kit.internal.common.util;

import android.app.Dialog;

import com.welbefen.kit.R;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ContactChecker;

class ContactsPermissionListener implements PermissionListener {

    private final ContactsPermissionChoiceListener choiceListener;
    /**
     * Index of the clicked dialog item; 0 selects the add-new path and every other value selects
     * the save-into-existing path.
     */
    private final int choice;

    ContactsPermissionListener(ContactsPermissionChoiceListener choiceListener, int which) {
        this.choiceListener = choiceListener;
        this.choice = which;
    }

    @Override
    public void onGranted() {
        if (choice == 0) {
            if (ContactChecker.getInstance().contactExists(choiceListener.context, choiceListener.name, choiceListener.detail)) {
                MXDialog.Builder builder = new MXDialog.Builder(choiceListener.context);
                builder.setMessage(choiceListener.context.getString(R.string.mx_dialog_operation_item_contacts_exists));
                builder.setPositiveButton(R.string.mx_ok, new DismissDialogListener(this));
                Dialog dialog = builder.create();
                // The notice can then close only through its OK button.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                WBSysUtils.addContact(choiceListener.context, choiceListener.name, choiceListener.detail);
            }
        } else {
            WBSysUtils.saveExistContact(choiceListener.context, choiceListener.name, choiceListener.detail);
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        MXLog.log("mxdebug", "[createAddOrSaveContact]requestPermissions onDenied");

    }

    @Override
    public void onShouldShowRationale(List<String> deniedPermissions) {
        PermissionRequest.showDialog(choiceListener.context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }
}
