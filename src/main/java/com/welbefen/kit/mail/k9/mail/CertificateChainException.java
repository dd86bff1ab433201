package com.welbefen.kit.mail.k9.mail;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A server certificate chain that was not trusted, kept so it can be shown to the user.
 */
public class CertificateChainException extends CertificateException {
    private final X509Certificate[] certChain;

    public CertificateChainException(String message, X509Certificate[] chain) {
        super(message);
        this.certChain = chain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }
}
