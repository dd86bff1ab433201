package com.welbefen.kit.mail.k9.crypto;

import org.openintents.openpgp.OpenPgpSignatureResult;

import java.io.Serializable;

/**
 * The OpenPGP state of a message being shown: its decrypted text and signature result.
 */
public class PgpData implements Serializable {
    private String decryptedData;
    private OpenPgpSignatureResult signatureResult;

    public String getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(String decryptedData) {
        this.decryptedData = decryptedData;
    }

    public OpenPgpSignatureResult getSignatureResult() {
        return signatureResult;
    }

    public void setSignatureResult(OpenPgpSignatureResult signatureResult) {
        this.signatureResult = signatureResult;
    }
}
