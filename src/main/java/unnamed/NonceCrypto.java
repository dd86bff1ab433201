package unnamed;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.MXAPI;

/**
 * Encrypts the secret values of a request (password, phone, code) with a fresh nonce sent along
 * with them, and decrypts values the server returns with its nonce. The cipher is the app's own,
 * CryptoUtil (as MXHttpClient uses it for the client IP; decrypting as MXAPI.decrypt does).
 */
public class NonceCrypto {

    public static String generateNonce() {
        return CryptoUtil.generateNonce();
    }

    public static String encrypt(String nonce, String plainText) {
        return CryptoUtil.encrypt(nonce, plainText);
    }

    /** Null when the value does not decrypt. */
    public static String decrypt(String nonce, String cipherText) {
        return MXAPI.getInstance(ContextProvider.getContext()).decrypt(nonce, cipherText);
    }
}
