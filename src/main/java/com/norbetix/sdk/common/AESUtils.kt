/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result as lowercase hex.
 * The key is derived by hashing the passphrase twice with MD5Util and parsing that result as hex.
 * getRawKey separately produces a random 128-bit key in Base64.
 */
package com.norbetix.sdk.common

import android.util.Base64

import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import com.dalletia.devices.MD5Util

object AESUtils {
    private fun appendHex(sb: StringBuffer, b: Byte) {
        val hexChars = "0123456789abcdef"
        // The high nibble is written first. For byte -1, toInt gives -1, shr 4 keeps -1, and
        // masking with 0x0f yields 15, so 'f' is written twice.
        sb.append(hexChars[(b.toInt() shr 4) and 0x0f])
        sb.append(hexChars[b.toInt() and 0x0f])
    }

    private fun toByte(hexString: String): ByteArray {
        // Each byte comes from two hex digits, so a trailing odd digit is dropped and a non-hex
        // digit makes toInt throw.
        val len = hexString.length / 2
        val result = ByteArray(len)
        for (i in 0 until len) result[i] =
            hexString.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        return result
    }

    private fun toHex(buf: ByteArray?): String {
        if (buf == null) return ""
        val result = StringBuffer(2 * buf.size)
        for (element in buf) appendHex(result, element)
        return result.toString()
    }

    fun encrypt(iv: String, key: String, content: String): String {
        val kg = toByte(MD5Util.getMD5String(MD5Util.getMD5String(key)))
        val ct = content.toByteArray(Charsets.UTF_8)
        val result = encrypt(iv, kg, ct)
        return toHex(result)
    }

    private fun encrypt(iv: String, raw: ByteArray?, clear: ByteArray?): ByteArray {
        val skeySpec = SecretKeySpec(raw, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The UTF-8 bytes of the IV must be exactly 16 long, the AES block size, or init throws.
        cipher.init(
            Cipher.ENCRYPT_MODE,
            skeySpec,
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        )
        return cipher.doFinal(clear)
    }

    fun getRawKey(): String {
        val kgen = KeyGenerator.getInstance("AES")
        kgen.init(128, SecureRandom())
        return Base64.encodeToString(kgen.generateKey().encoded, Base64.NO_WRAP)
    }
}
