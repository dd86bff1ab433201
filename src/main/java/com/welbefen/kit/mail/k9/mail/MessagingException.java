package com.welbefen.kit.mail.k9.mail;

/**
 * A failure of a mail operation.
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
