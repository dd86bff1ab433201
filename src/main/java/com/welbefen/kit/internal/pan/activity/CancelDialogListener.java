/*
 * Dismisses the create-folder dialog when its cancel button is pressed; UploadOptionListener
 * attaches it as that dialog's negative button and does nothing else on cancel.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final UploadOptionListener uploadListener;

    CancelDialogListener(UploadOptionListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
