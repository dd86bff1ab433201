/*
 * Handles the two-item menu that DialContactClickListener opens for a telephone card. Index 0 adds
 * the contact and every other index dials. Adding needs name and mobile to differ from the empty
 * string; if either is empty, a toast asks for complete details instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;

class ContactActionDialogListener implements DialogInterface.OnClickListener {
    final DialContactClickListener clickListener;

    ContactActionDialogListener(DialContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {//添加到联系人
            dialog.dismiss();
            if ("".equals(clickListener.name) || "".equals(clickListener.mobile)) {
                WBSysUtils.toast(clickListener.context, clickListener.context.getString(R.string.mx_toast_please_complete_contact_info), Toast.LENGTH_SHORT);
            } else {
                BusinessCardHolder.openContactDialog(clickListener.holder, clickListener.context, clickListener.name, clickListener.mobile);
            }
        } else {//拨打电话
            // Dialing is skipped for a null or empty mobile, but the dialog is dismissed in both
            // cases.
            if (clickListener.mobile != null && !"".equals(clickListener.mobile)) {
                WBSysUtils.dialSystem(clickListener.context, clickListener.mobile);
            }
            dialog.dismiss();
        }
    }
}
