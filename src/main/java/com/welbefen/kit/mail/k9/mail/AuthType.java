package com.welbefen.kit.mail.k9.mail;

/**
 * How a mail server is logged in to.
 */
public enum AuthType {
    PLAIN, CRAM_MD5, EXTERNAL
}
