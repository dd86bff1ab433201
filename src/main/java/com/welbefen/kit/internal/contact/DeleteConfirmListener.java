package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;

/**
 * Positive button of the unsubscribe prompt. It unsubscribes by person id with a progress dialog;
 * list cleanup happens in DeleteResultCallback.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {


    final int personId;
    final ContactPublicGridActivity activity;

    DeleteConfirmListener(ContactPublicGridActivity activity, int currentPersonId) {
        this.activity = activity;
        this.personId = currentPersonId;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        ContactPublicGridActivity.getOcuService(activity).setOcuSubscribed(false, personId, new DeleteResultCallback(this, activity, true, activity
                .getResources().getString(R.string.mx_warning_dialog_title),
                activity.getResources().getString(
                        R.string.mx_warning_dialog_in_progress)));
    }
}
