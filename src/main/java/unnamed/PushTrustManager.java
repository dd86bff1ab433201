/*
 * X509TrustManager that forwards every check to the platform's default trust manager, built with
 * the default TrustManagerFactory algorithm over the system CA store. The constructor keeps the
 * first X509TrustManager the factory offers. It throws KeyStoreException when there is none, so a
 * constructed instance always has a delegate.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for the push connection when the bundled client CA is not used: the device's own CA store
 * decides.
 */
public class PushTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;

    public PushTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted CAs.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        // Failing here keeps defaultTrustManager non-null, so the three overrides need no null
        // checks.
        if (found == null) {
            throw new KeyStoreException("no X509TrustManager");
        }
        defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The delegate throws CertificateException when the server's chain does not lead to a
        // system CA, and that exception ends the handshake.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
