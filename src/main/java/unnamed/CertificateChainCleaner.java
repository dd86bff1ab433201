package unnamed;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * The certificates accepted for a given host and port beyond the device's trust store. A server
 * certificate the device rejects still passes when it is the one accepted for that host:port.
 */
public class CertificateChainCleaner {

    private static CertificateChainCleaner instance;

    private KeyStore keyStore;

    private CertificateChainCleaner() {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (Exception e) {
            keyStore = null;
        }
    }

    public static synchronized CertificateChainCleaner getInstance() {
        if (instance == null) {
            instance = new CertificateChainCleaner();
        }
        return instance;
    }

    /**
     * True when certificate is the one accepted for host:port.
     */
    public synchronized boolean clean(X509Certificate certificate, String host, int port) {
        if (keyStore == null) {
            return false;
        }
        try {
            Certificate accepted = keyStore.getCertificate(host + ":" + port);
            return accepted != null && accepted.equals(certificate);
        } catch (Exception e) {
            return false;
        }
    }
}
