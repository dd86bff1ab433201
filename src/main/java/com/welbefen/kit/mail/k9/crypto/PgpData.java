package com.welbefen.kit.mail.k9.crypto;

import java.io.Serializable;

/**
 * The OpenPGP state of a message being shown: its decrypted text.
 */
public class PgpData implements Serializable {
    private String decryptedData;

    public String getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(String decryptedData) {
        this.decryptedData = decryptedData;
    }
}
