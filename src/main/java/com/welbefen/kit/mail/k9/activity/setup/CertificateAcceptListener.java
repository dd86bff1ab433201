/*
 * Handles the accept button of the certificate error dialog. It passes the first certificate of
 * the shown chain and the failed direction to onCertificateAccepted, which stores it and reruns
 * that check.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.DialogInterface;

import java.security.cert.X509Certificate;

class CertificateAcceptListener implements DialogInterface.OnClickListener {

    final X509Certificate[] certificates;

    final CertificateErrorDialog errorDialog;

    CertificateAcceptListener(CertificateErrorDialog dialog, X509Certificate[] certificates) {
        this.errorDialog = dialog;
        this.certificates = certificates;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        errorDialog.basics.onCertificateAccepted(certificates[0], errorDialog.direction);
    }
}
