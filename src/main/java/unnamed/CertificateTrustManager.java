/*
 * Checks server certificate chains in two steps: first against trust material built from the
 * supplied key store, then against the platform's default trust store, which a TrustManagerFactory
 * initialised with a null key store uses. Both managers come from findX509 at construction. Client
 * chains are checked by the default manager only, and the accepted issuers are the default's
 * followed by the key store's.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain that the given key store (the app's bundled certificates) vouches for, or
 * else one the device's own CA store accepts. A chain neither accepts is refused.
 */
public class CertificateTrustManager implements X509TrustManager {

    private final X509TrustManager localTrustManager;
    private final X509TrustManager defaultTrustManager;

    /**
     * A null key store leaves only the default manager; either lookup throws KeyStoreException
     * when the factory gives no X509 manager.
     */
    public CertificateTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        defaultTrustManager = findX509(null);
        localTrustManager = keyStore == null ? null : findX509(keyStore);
    }

    /**
     * Returns the first X509TrustManager among the factory's managers.
     */
    private static X509TrustManager findX509(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyStoreException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // An exception from the key-store check is swallowed, so the final verdict, and any
        // CertificateException thrown, comes from the default manager.
        if (localTrustManager != null) {
            try {
                localTrustManager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // not one of the bundled certificates: the device's CA store decides
            }
        }
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The two issuer lists are joined as they are, with duplicates kept.
        List<X509Certificate> issuers = new ArrayList<>(Arrays.asList(defaultTrustManager.getAcceptedIssuers()));
        if (localTrustManager != null) {
            issuers.addAll(Arrays.asList(localTrustManager.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}
