package unnamed;

import android.util.Base64;

import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.ui.widget.safeKeyboard.EncryptDecryptUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's string cipher for values sent to the server: AES/CBC/PKCS5 with a key made from a key
 * string (the first 16 bytes of its SHA-256) and an IV made from a salt string such as a nonce
 * (its MD5), the result in Base64. The two-string forms use the app's built-in key
 * (Constant.ENCRYPTION_KEY_SEED) with the given salt. Arguments go key, salt, text, as every caller
 * passes them (MXHttpClient, the web engine, MXAPI.decrypt and MXAPI.encryptString: the salt or
 * nonce first, the text last).
 */
public final class CryptoUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    private static byte[] digest(String algorithm, String s, int length) throws Exception {
        byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[length];
        System.arraycopy(d, 0, out, 0, length);
        return out;
    }

    private static Cipher cipher(int mode, String key, String salt) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(digest("SHA-256", key, 16), "AES"),
                new IvParameterSpec(digest("MD5", salt == null ? "" : salt, 16)));
        return cipher;
    }

    /** Base64 of the cipher text, or null when the text is null or encryption fails. */
    public static String encrypt(String key, String salt, String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, salt).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain text of encrypt's output, or null when it does not decrypt. */
    public static String decrypt(String key, String salt, String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, salt).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String salt, String plainText) {
        return encrypt(Constant.ENCRYPTION_KEY_SEED, salt, plainText);
    }

    public static String decrypt(String salt, String cipherText) {
        return decrypt(Constant.ENCRYPTION_KEY_SEED, salt, cipherText);
    }

    /** MXAPI.encryptString(key, salt, text): its callers pass the key, the salt, then the text. */
    public static String encryptWithIv(String key, String salt, String plainText) {
        return encrypt(key, salt, plainText);
    }

    public static String encryptPassword(String nonce, String password) {
        return encrypt(nonce, password);
    }

    /** Sixteen random hex digits. */
    public static String generateNonce() {
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String newNonce() {
        return generateNonce();
    }

    /** The time key sent along with a password: the current time in milliseconds. */
    public static String currentRawKey() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The plain text the safe keyboard keeps encrypted in memory. */
    public static String convert(String encrypted) {
        return EncryptDecryptUtils.decrypt(encrypted);
    }
}
