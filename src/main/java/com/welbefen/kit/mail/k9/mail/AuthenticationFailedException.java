package com.welbefen.kit.mail.k9.mail;

/**
 * The server refused the login.
 */
public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message) {
        super(message);
    }
}
