/*
 * Turns input into lowercase hex digests. getMD5String hashes a string's bytes, and
 * getFileMD5String streams a file in 1024-byte chunks; both turn the 16 digest bytes into 32 hex
 * characters through bufferToHex and appendHexPair. They share one static MD5 MessageDigest.
 * digest() resets it after each result, and the file path resets it on an IOException, so partial
 * input does not carry into the next hash.
 */
package com.dalletia.devices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    protected static MessageDigest messagedigest = null;
    static {
        try {
            // 获取md5摘要对象
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // For byte 0xAB (-85), the sign-extended int & 240 is 0xA0, shifted to 10 giving 'a', and
        // & 15 is 11 giving 'b', so the pair is "ab".
        int i = (bt & 240) >> 4;
        char c0 = hexDigits[i];
        int j = bt & 15;
        char c1 = hexDigits[j];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    public static String getFileMD5String(File file) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, n);
            }

        } catch (IOException e) {
            messagedigest.reset();
            if (in != null) {
                in.close();
            }
            throw e;
        }

        in.close();
        return bufferToHex(messagedigest.digest());

    }

    /**
     * getBytes() uses the platform default charset, so non-ASCII text hashes according to that
     * charset.
     */
    public static String getMD5String(String source) {
        // 将字符串转换为byte数组
        byte[] bytes = source.getBytes();
        // 获得摘要数据
        messagedigest.update(bytes);
        byte[] md5Bytes = messagedigest.digest();
        // 将摘要数据转换为16进制数字
        return bufferToHex(md5Bytes);
    }



    private static String getSha1(String str) {
        // Null or empty input returns null; otherwise the 20-byte SHA-1 digest becomes 40 hex
        // characters.
        if(null == str || 0 == str.length()){
            return null;
        }

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes("UTF-8"));

            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] buf = new char[j * 2];
            int k = 0;

            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * n is a length, not an end index: the loop runs from m up to m+n exclusive, so m=0 and n=16
     * give 32 characters.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

}
