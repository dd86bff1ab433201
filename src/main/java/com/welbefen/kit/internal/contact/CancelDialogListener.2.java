package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

/**
 * Cancel only closes the dialog and changes nothing.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

    final ItemLongClickListener itemListener;

    CancelDialogListener(ItemLongClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
