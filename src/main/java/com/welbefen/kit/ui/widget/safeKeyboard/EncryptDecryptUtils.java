/*
 * Turns a string into Base64 text and back with AES-GCM, with both directions sharing one lazily
 * created static key. encrypt needs no setup, because its first call creates the key. Only text
 * made by encrypt under that same key passes decrypt's tag check.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps the safe keyboard's input encrypted in memory: AES-GCM under a key made at random for the
 * running process, so the text can only be read back within it. Output is Base64 of IV + cipher
 * text.
 */
public class EncryptDecryptUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * Created once by getKey and never replaced; getKey is synchronized, so racing first calls
     * share one key.
     */
    private static SecretKey sessionKey;

    private static synchronized SecretKey getKey() throws Exception {
        if (sessionKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            sessionKey = generator.generateKey();
        }
        return sessionKey;
    }

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh 12-byte IV on each call, so equal inputs give different outputs.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
        // The GCM result carries the 16-byte (128-bit) tag after the cipher text; e.g. "hello"
        // gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // NO_WRAP keeps the output on one line; decrypt must decode with the same flag.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * A null or empty input gives "".
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes; the rest is cipher text plus tag.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, input shorter than the IV, a failed tag check or a different key all end
            // here as an unchecked exception.
            throw new IllegalStateException("decrypt failed", e);
        }
    }
}
