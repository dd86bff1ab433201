/*
 * Builds and shows, on the UI thread, the dialog for a certificate that failed validation during a
 * server check. For each certificate in the chain it appends the subject, matching alternative
 * names, issuer and SHA-1 fingerprint to the error message. The accept button hands the chain to
 * CertificateAcceptListener and the other button goes to ManualSetupCancelListener; both read
 * basics and direction from this object.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Dialog;
import android.net.Uri;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.utils.logutils.MXLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.DialogFactory;
import unnamed.HexUtils;

class CertificateErrorDialog implements Runnable {

    /**
     * Expected to carry a certificate chain: run() iterates it without a null check, and
     * handleCheckError posts this dialog only when getCertChain() is non-null.
     */
    final CertificateValidationException validationError;

    final AccountSetupBasics basics;

    final CheckDirection direction;

    final int messageId;

    CertificateErrorDialog(AccountSetupBasics base, CertificateValidationException e, int messageId, CheckDirection direction) {
        basics = base;
        validationError = e;
        this.messageId = messageId;
        this.direction = direction;
    }

    @Override
    public void run() {
        // Takes the message from up to two levels of causes: the cause's cause if there is one,
        // else the cause, else the exception itself.
        String errorMessage = validationError != null ? (validationError.getCause() != null ? (validationError.getCause().getCause() != null ? validationError
                .getCause().getCause().getMessage() : validationError.getCause().getMessage()) : validationError.getMessage())
                : "Unknown Error";

        // The loading dialog is closed first, and nothing is shown if the activity is finishing.
        if (!basics.isFinishing() && basics.progressDialog != null) {
            basics.progressDialog.dismiss();
        }
        if (basics.isFinishing()) {
            return;
        }
        StringBuilder chainInfo = new StringBuilder(100);
        // If SHA-1 is unavailable, sha1 stays null and the fingerprint lines are left out.
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            MXLog.e("MXMail", "Error while initializing MessageDigest", e);
        }

        X509Certificate[] chain = validationError.getCertChain();
        for (int i = 0; i < chain.length; i++) {
            chainInfo.append("Certificate chain[");
            chainInfo.append(i);
            chainInfo.append("]:\n");
            chainInfo.append("Subject: ");
            chainInfo.append(chain[i].getSubjectDN().toString());
            chainInfo.append("\n");

            // display certificate chain information
            try {
                Collection<List<?>> subjectAlternativeNames = chain[i].getSubjectAlternativeNames();
                if (subjectAlternativeNames != null) {
                    // Only alternative names matching the store or transport host are listed.
                    StringBuilder subjectAlternativeNamesInfo = new StringBuilder();
                    subjectAlternativeNamesInfo.append("Subject has ");
                    subjectAlternativeNamesInfo.append(subjectAlternativeNames.size());
                    subjectAlternativeNamesInfo.append(" alternative names\n");
                    String storeURIHost = Uri.parse(basics.account.getStoreUri()).getHost();
                    String transportURIHost = Uri.parse(basics.account.getTransportUri()).getHost();
                    Iterator<List<?>> iter = subjectAlternativeNames.iterator();
                    while (iter.hasNext()) {
                        List<?> subjectAlternativeName = iter.next();
                        // The type codes follow X509Certificate.getSubjectAlternativeNames. Types
                        // 1, 2, 6 and 7 arrive as strings and are compared below; any other type
                        // is logged and skipped.
                        int type = ((Integer) subjectAlternativeName.get(0)).intValue();
                        String alternativeName = null;
                        switch (type) {
                            case 0:
                                MXLog.w("MXMail", "SubjectAltName of type OtherName not supported.");
                                continue;
                            case 1:
                                alternativeName = (String) subjectAlternativeName.get(1);
                                break;
                            case 2:
                                alternativeName = (String) subjectAlternativeName.get(1);
                                break;
                            case 3:
                                MXLog.w("MXMail", "unsupported SubjectAltName of type x400Address");
                                continue;
                            case 4:
                                MXLog.w("MXMail", "unsupported SubjectAltName of type directoryName");
                                continue;
                            case 5:
                                MXLog.w("MXMail", "unsupported SubjectAltName of type ediPartyName");
                                continue;
                            case 6:
                                alternativeName = (String) subjectAlternativeName.get(1);
                                break;
                            case 7:
                                alternativeName = (String) subjectAlternativeName.get(1);
                                break;
                            default:
                                MXLog.w("MXMail", "unsupported SubjectAltName of unknown type");
                                continue;
                        }
                        // A name is listed if it equals the store or transport host, ignoring
                        // case, or if it is a wildcard whose suffix ends either host. For example,
                        // "*.example.com" against host "mail.example.com" checks "example.com",
                        // which matches.
                        if (alternativeName.equalsIgnoreCase(storeURIHost) || alternativeName.equalsIgnoreCase(transportURIHost)) {
                            subjectAlternativeNamesInfo.append("Subject(alt): ").append(alternativeName).append(",...\n");
                        } else if (alternativeName.startsWith("*.")
                                && (storeURIHost.endsWith(alternativeName.substring(2)) || transportURIHost.endsWith(alternativeName.substring(2)))) {
                            subjectAlternativeNamesInfo.append("Subject(alt): ").append(alternativeName).append(",...\n");
                        }
                    }
                    chainInfo.append(subjectAlternativeNamesInfo);
                }
            } catch (Exception e) {
                // don't fail just because of subjectAlternativeNames
                MXLog.e("MXMail", "cannot display SubjectAltNames in dialog", e);
            }
            chainInfo.append("Issuer: ").append(chain[i].getIssuerDN().toString());
            chainInfo.append("\n");

            if (sha1 != null) {
                sha1.reset();
                try {
                    // The SHA-1 digest is 20 bytes, shown as 40 hex characters.
                    char[] sha1sumHex = HexUtils.toHex(sha1.digest(chain[i].getEncoded()), 0, 20).toCharArray();
                    chainInfo.append("Fingerprint (SHA-1): ").append(new String(sha1sumHex));
                    chainInfo.append("\n");
                } catch (CertificateEncodingException e) {
                    MXLog.e("MXMail", "Error while encoding certificate", e);
                }
            }
        }

        DialogFactory.Builder alert = new DialogFactory.Builder(basics);
        alert.setTitle(basics.getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_title));
        // The message format is filled with the extracted error text, and the chain details are
        // appended after it.
        String exceptionMessage = basics.getString(messageId, errorMessage);
        alert.setMessage(exceptionMessage + " " + chainInfo.toString());
        alert.setPositiveButton(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_accept, new CertificateAcceptListener(
                CertificateErrorDialog.this, chain));
        alert.setNegativeButton(R.string.mx_mail_account_setup_basics_manual_setup_action, new ManualSetupCancelListener(
                CertificateErrorDialog.this));
        Dialog alertDialog = alert.create();
        alertDialog.show();
    };

}
