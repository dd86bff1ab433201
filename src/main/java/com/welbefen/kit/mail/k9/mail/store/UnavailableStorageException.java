package com.welbefen.kit.mail.k9.mail.store;

import com.welbefen.kit.mail.k9.mail.MessagingException;

/**
 * The storage that holds an account's local store is not mounted.
 */
public class UnavailableStorageException extends MessagingException {

    public UnavailableStorageException(String message) {
        super(message);
    }

    public UnavailableStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
