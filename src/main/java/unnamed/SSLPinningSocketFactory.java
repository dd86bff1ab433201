/*
 * Provides an Apache HttpClient SSL socket factory whose sockets come from its own SSLContext, so
 * certificates are judged by a custom X509TrustManager built either from a certificate stream or,
 * through LegacySecureStore, from a Context. Each socket gets the SslUtils protocol and cipher
 * settings; layered sockets are also checked with the inherited hostname verifier.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

@Deprecated
public class SSLPinningSocketFactory extends SSLSocketFactory {
    /**
     * Ready-made verifiers from the Apache library, available for the inherited
     * setHostnameVerifier.
     */
    public static final X509HostnameVerifier BROWSER_COMPAT_VERIFIER = new BrowserCompatHostnameVerifier();
    public static final X509HostnameVerifier STRICT_VERIFIER = new StrictHostnameVerifier();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SSLPinningSocketFactory instance = null;
    private SSLContext sslContext;
    private Context context;

    private SSLPinningSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
    }

    /**
     * Only trust managers reach init; null key managers and random source mean provider defaults.
     * The trustStore serves the superclass, not sockets made here.
     */
    @Deprecated
    public SSLPinningSocketFactory(final KeyStore trustStore, final InputStream cert, final String aliasPrefix) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException, IOException {
        super(trustStore);
        this.sslContext = SslUtils.newSslContext();
        this.sslContext.init(null, new X509TrustManager[]{new StreamTrustManager(cert, aliasPrefix)}, null);
    }

    private SSLPinningSocketFactory(KeyStore keyStore, Context context) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException, IOException, IllegalAccessException {
        super(keyStore);
        this.context = context;
        this.sslContext = SslUtils.newSslContext();
        LegacySecureStore realTrustManager = new LegacySecureStore(this.context);
        this.sslContext.init(null, new X509TrustManager[]{realTrustManager}, null);
    }

    /**
     * Casts without a check, so the socket must be an SSLSocket, as the sslContext factory
     * returns.
     */
    private void configureSocket(Socket socket) {
        SSLSocket sslSocket = (SSLSocket) socket;
        SslUtils.configureProtocols(sslSocket);
        SslUtils.configureCiphers(sslSocket);
    }

    /**
     * The first successful call builds the instance; later calls return it and ignore their
     * arguments, and a failing first call leaves it null.
     */
    @Deprecated
    public static SSLPinningSocketFactory getInstance(KeyStore keystore, Context context) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException, IOException, IllegalAccessException {
        if (instance == null) {
            synchronized (SSLPinningSocketFactory.class) {
                if (instance == null) {
                    instance = new SSLPinningSocketFactory(keystore, context);
                }
            }
        }
        return instance;
    }


    /**
     * Wraps an already connected socket in TLS, configures it, then verifies host; a mismatch
     * surfaces as the verifier's IOException.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        this.configureSocket(sslSocket);
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    /**
     * Unconnected socket; no host is known yet, so no hostname check happens in this method.
     */
    @Override
    public Socket createSocket() throws IOException {
        Socket socket = this.sslContext.getSocketFactory().createSocket();
        this.configureSocket(socket);
        return socket;
    }
}
