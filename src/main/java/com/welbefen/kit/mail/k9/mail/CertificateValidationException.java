package com.welbefen.kit.mail.k9.mail;

import java.security.cert.X509Certificate;

/**
 * A connection failed on the server's certificate; the untrusted chain travels in the cause.
 */
public class CertificateValidationException extends MessagingException {

    public CertificateValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The chain the server sent, or null when the cause holds none.
     */
    public X509Certificate[] getCertChain() {
        for (Throwable t = getCause(); t != null; t = t.getCause()) {
            if (t instanceof CertificateChainException) {
                return ((CertificateChainException) t).getCertChain();
            }
        }
        return null;
    }
}
