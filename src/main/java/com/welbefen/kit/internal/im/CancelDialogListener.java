/*
 * Negative-button handler for the removal confirmation dialog built by PeopleLongClickListener:
 * pressing it only dismisses the dialog, so the member stays.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final PeopleLongClickListener listener;

    CancelDialogListener(PeopleLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
