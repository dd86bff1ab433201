/*
 * Encrypts or decrypts text with DES under a string key. Encryption takes the UTF-8 bytes of the
 * data and returns the ciphertext encoded by Base642. Decryption decodes with Base642 and returns
 * the plaintext as UTF-8.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
    public static String crypt(int mode, String data, String key) {
        try {
            // The key bytes come from the platform default charset. A DES key needs at least 8
            // bytes, or init throws.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, secretKeySpec);
            byte[] doFinal = cipher.doFinal(mode == Cipher.DECRYPT_MODE ? unnamed.Base642.decode(data) : data.getBytes("UTF-8"));
            return mode == Cipher.DECRYPT_MODE ? new String(doFinal, "UTF-8") : unnamed.Base642.encode(doFinal);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String data, String key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    private static String decrypt(String data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }
}
