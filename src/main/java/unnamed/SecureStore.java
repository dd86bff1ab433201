/*
 * Builds an X509TrustManager from the key store that CertificateLoader.loadKeyStore returns and
 * forwards each trust check and the accepted-issuer query to it. The constructor loads that key
 * store and hands it to a TrustManagerFactory of the platform's default algorithm. It keeps the
 * first X509TrustManager the factory yields, and any failure along the way is thrown from the
 * constructor, so an instance never exists without a delegate.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the server certificates that the app's pinned certificate authority (the bundled one
 * CertificateLoader reads) vouches for, checking each chain the usual way.
 */
public class SecureStore implements X509TrustManager {

    protected final Context context;
    /**
     * Set once in the constructor; the three interface methods only call through to it, so this
     * class adds no checks of its own.
     */
    private final X509TrustManager delegate;

    public SecureStore(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IllegalAccessException {
        this.context = context;
        this.delegate = trustManagerFor(pinnedKeyStore(context));
    }

    private static KeyStore pinnedKeyStore(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        try {
            return CertificateLoader.loadKeyStore(context);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            // Checked failures the caller already declares pass through unchanged; anything else,
            // unchecked exceptions included, is wrapped in an IOException by the next catch.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static X509TrustManager trustManagerFor(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With a non-null key store, its certificates become the trust anchors of the resulting
        // managers in place of the system's.
        factory.init(keyStore);
        // Takes the first X509TrustManager the factory returns; if there is none, a
        // KeyStoreException is thrown.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyStoreException("no X509TrustManager");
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
