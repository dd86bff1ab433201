/*
 * Handles the certificate dialog's manual-setup button. It dismisses the dialog and opens manual
 * account setup unless a certificate was already accepted, then always finishes the setup
 * activity.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.DialogInterface;

import com.welbefen.kit.mail.account.AccountSetupActivity;

class ManualSetupCancelListener implements DialogInterface.OnClickListener {

    final CertificateErrorDialog errorDialog;

    ManualSetupCancelListener(CertificateErrorDialog dialog) {
        errorDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!errorDialog.basics.certificateAccepted) {
            AccountSetupActivity.start(errorDialog.basics, errorDialog.basics.account, true);
        }
        errorDialog.basics.finish();
    }
}
