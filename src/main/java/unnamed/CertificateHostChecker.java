package unnamed;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

/**
 * Checks that a server certificate names the host: its common name or a DNS subject alternative
 * name must match, wildcards included.
 */
public final class CertificateHostChecker {

    private CertificateHostChecker() {
    }

    /**
     * Throws SSLException when the certificate does not name the host. With strictWithSubDomains a
     * wildcard covers one level of sub-domain only.
     */
    public static void check(String host, X509Certificate certificate, boolean strictWithSubDomains) throws SSLException {
        AbstractVerifier verifier = strictWithSubDomains ? new StrictHostnameVerifier() : new BrowserCompatHostnameVerifier();
        verifier.verify(host, certificate);
    }
}
