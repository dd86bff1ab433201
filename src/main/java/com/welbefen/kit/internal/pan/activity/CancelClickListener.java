/*
 * Dismisses the dialog it is attached to when its button is pressed; ItemClickListener uses it as
 * the cancel button of the send-to-conversation prompt.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final ItemClickListener listener;

    CancelClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
