/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 bytes. The input is split
 * into blocks small enough for PKCS#1 v1.5 padding, and the ciphertext blocks are concatenated.
 * Any failure returns null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtils {
    private static final String ALGORITHM = "RSA";

    public static byte[] encryptWithPublicKey(String content, String publicKey) {
        ByteArrayOutputStream out = null;
        try {
            byte[] decodedKey = Base642.decode(publicKey);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] srcBytes = content.getBytes("UTF-8");

            // 分段加密
            int inputLen = srcBytes.length;
            int offSet = 0;
            byte[] cache;

            // PKCS#1 v1.5 padding takes 11 bytes of each block, so the limit is the modulus length
            // in bytes minus 11. For a 2048-bit key: (2048+7)/8 - 11 = 245.
            final int ENCRYPT_MAX_SIZE = (((RSAPublicKey) pubKey).getModulus().bitLength() + 7) / 8 - 11;

            int i = 0;
            out = new ByteArrayOutputStream();

            // Each block gets its own doFinal and yields a full modulus-sized ciphertext. For
            // example, 600 bytes under a 2048-bit key encrypt as 245, 245 and 110 bytes, giving 3
            // × 256 = 768 output bytes.
            while (inputLen > offSet) {
                if (inputLen - offSet > ENCRYPT_MAX_SIZE) {
                    cache = cipher.doFinal(srcBytes, offSet, ENCRYPT_MAX_SIZE);
                } else {
                    cache = cipher.doFinal(srcBytes, offSet, inputLen - offSet);
                }
                out.write(cache);
                i++;
                offSet = i * ENCRYPT_MAX_SIZE;
            }

            return out.toByteArray();

        } catch (Exception ignored) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Builds a public key for the named algorithm from Base64-decoded X.509 bytes and lets any
     * failure propagate.
     */
    private static PublicKey createPublicKey(String algorithm, String publicKey) throws NoSuchAlgorithmException, Exception {
        byte[] decodedKey = Base642.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);

        return keyFactory.generatePublic(x509KeySpec);
    }
}
