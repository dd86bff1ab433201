package unnamed;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.MXAPI;

import java.security.SecureRandom;

/**
 * Encrypts the secret values of a request (password, phone, code) with a fresh nonce sent along
 * with them, and decrypts values the server returns with its nonce. The cipher is the app's own
 * (MXAPI.encryptString / MXAPI.decrypt, the nonce as salt).
 */
public class NonceCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 16 random bytes as 32 hex digits. */
    public static String generateNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String encrypt(String nonce, String plainText) {
        return MXAPI.getInstance(ContextProvider.getContext()).encryptString(plainText, nonce);
    }

    /** Null when the value does not decrypt. */
    public static String decrypt(String nonce, String cipherText) {
        return MXAPI.getInstance(ContextProvider.getContext()).decrypt(nonce, cipherText);
    }
}
