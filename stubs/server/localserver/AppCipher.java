/*
 * Part of the stand-in for the app's own server (not available; see LocalServer): the server side
 * of the app's cipher and response signature.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the app's string cipher and response signature: AES/CBC/PKCS5 with the key
 * the first 16 bytes of SHA-256(key string) and the IV the MD5 of the salt (a nonce or time key),
 * the cipher text in Base64; signatures are lower-case hex HMAC-SHA256 over
 * method, query, nonce, timestamp and body joined by "\n".
 */
final class AppCipher {

    private AppCipher() {
    }

    private static byte[] digest(String algorithm, String s) throws Exception {
        byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16];
        System.arraycopy(d, 0, out, 0, 16);
        return out;
    }

    private static Cipher cipher(int mode, String key, String salt) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(digest("SHA-256", key), "AES"),
                new IvParameterSpec(digest("MD5", salt == null ? "" : salt)));
        return c;
    }

    static String encrypt(String key, String salt, String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE, key, salt).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text is missing or does not decrypt under this key and salt. */
    static String decrypt(String key, String salt, String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, salt).doFinal(Base64.getMimeDecoder().decode(cipherText));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String sign(String key, String method, String query, String nonce, String timestamp, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String input = method + "\n" + query + "\n" + nonce + "\n" + timestamp + "\n" + body;
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(input.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed query: decoded pairs, first value of each name, names in ascending order. */
    static String normalizedQuery(Map<String, String> firstValues) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(firstValues).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
