package com.welbefen.kit.mail.k9.mail.internet;

/**
 * MIME type lookups by file name.
 */
public class MimeUtility {

    public static String getMimeTypeByExtension(String fileName) {
        return MimeUtils.getMimeTypeByExtension(fileName);
    }
}
