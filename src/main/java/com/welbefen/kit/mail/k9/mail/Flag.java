package com.welbefen.kit.mail.k9.mail;

/**
 * Flags of a message: the IMAP system flags and the local download state.
 */
public enum Flag {
    DELETED, SEEN, ANSWERED, FLAGGED, DRAFT, RECENT, FORWARDED,
    X_DOWNLOADED_FULL, X_DOWNLOADED_PARTIAL
}
