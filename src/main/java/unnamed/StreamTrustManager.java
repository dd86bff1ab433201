/*
 * Builds a trust manager from a key store read out of a stream and forwards every check to it, so
 * a chain passes only when that store accepts it. The store uses the platform default type, and
 * SecureStore.trustManagerFor turns the loaded store into the delegate that all three methods
 * call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts only the certificates of the trust store read from the given stream (opened with the
 * given password): the pinned certificates.
 */
public class StreamTrustManager implements X509TrustManager {

    /**
     * Set once in the constructor; each check below forwards to it, so its verdict and its
     * exceptions become this class's.
     */
    private final X509TrustManager delegate;

    public StreamTrustManager(InputStream trustStore, String password)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null password becomes a null char array, which KeyStore.load accepts and then skips
        // the store's integrity check.
        keyStore.load(trustStore, password == null ? null : password.toCharArray());
        this.delegate = SecureStore.trustManagerFor(keyStore);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
