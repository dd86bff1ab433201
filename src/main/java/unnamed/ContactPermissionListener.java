/*
 * Runs the chosen contact action once contact permissions are granted, taking name, mobile and
 * context from the SaveContactClickListener that created it. When which is 0, it asks
 * ContactChecker whether the contact already exists: if so it shows a notice, otherwise it adds
 * the contact. Any other which saves the details to an existing contact. When the permission
 * system asks for a rationale, a dialog lists the names of the requested permissions.
 */
package unnamed;

import android.app.Dialog;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.List;

class ContactPermissionListener implements PermissionListener {
    final SaveContactClickListener clickListener;
    final int which;

    ContactPermissionListener(SaveContactClickListener clickListener, int which) {
        this.clickListener = clickListener;
        this.which = which;
    }

    public void onGranted() {
        if (which == 0) {
            if (ContactChecker.getInstance().contactExists(clickListener.context, clickListener.name, clickListener.mobile)) {
                MXDialog.Builder builder = new MXDialog.Builder(clickListener.context);
                builder.setMessage(clickListener.context.getString(R.string.mx_dialog_operation_item_contacts_exists));
                builder.setPositiveButton(R.string.mx_ok, new ContactExistsDialogListener(this));
                Dialog dialog = builder.create();
                // Not cancelable, so the notice closes only through its OK button.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                WBSysUtils.addContact(clickListener.context, clickListener.name, clickListener.mobile);
            }
        } else {
            WBSysUtils.saveExistContact(clickListener.context, clickListener.name, clickListener.mobile);
        }
    }

    public void onDenied(List<String> deniedPermissions) {

    }

    public void onShouldShowRationale(List<String> permissions) {
        PermissionRequest.showDialog(clickListener.context, PermissionRequest.deniedPermissionToMsg(permissions));
    }
}
