/*
 * Base64-encodes the text's bytes in the given charset, with no line breaks, and wraps them as
 * =?charset?B?...?=; null text stays null.
 */
package com.welbefen.kit.mail.k9.mail.internet;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes header text as an RFC 2047 encoded word.
 */
public class EncoderUtil {

    public static String encode(String text, Charset charset) {
        if (text == null) {
            return null;
        }
        String encoded = Base64.encodeToString(text.getBytes(charset), Base64.NO_WRAP);
        return "=?" + charset.name() + "?B?" + encoded + "?=";
    }
}
