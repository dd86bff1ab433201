/* Stand-in for openpgp-api (not served): the signature check result of a decrypted message. No OpenPGP provider runs here, so a result always says no signature. */
package org.openintents.openpgp;

import java.io.Serializable;

public class OpenPgpSignatureResult implements Serializable {
    public static final int RESULT_NO_SIGNATURE = -1;

    public int getResult() {
        return RESULT_NO_SIGNATURE;
    }
}
