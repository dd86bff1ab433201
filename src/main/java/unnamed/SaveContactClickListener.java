/*
 * Handles the choice in the save-contact dialog built by BusinessCardHolder. It dismisses the
 * dialog and requests the contact permissions. The chosen index goes to ContactPermissionListener,
 * which acts once access is granted and reads the name, mobile and context kept here.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.runtimepermission.PermissionRequest;

class SaveContactClickListener implements DialogInterface.OnClickListener {
    final BusinessCardHolder holder;
    final PermissionRequest permissionRequest;
    final Context context;
    final String name;
    final String mobile;

    SaveContactClickListener(BusinessCardHolder holder, PermissionRequest permissionRequest, Context context, String name, String mobile) {
        this.holder = holder;
        this.permissionRequest = permissionRequest;
        this.context = context;
        this.name = name;
        this.mobile = mobile;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Both permissions go out in one request, and ContactPermissionListener responds to the
        // combined result.
        String[] permissions = new String[]{"android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS"};
        permissionRequest.requestPermissions(permissions, new ContactPermissionListener(this, which));
    }
}
