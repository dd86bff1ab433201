/*
 * Supplies SSL sockets from a context that trusts certificates through one custom X509 trust
 * manager, built either from an Android Context or from a stream and password. Every socket made
 * here comes from that context's factory and, when it is an SSLSocket, gets protocols and cipher
 * suites from SslUtils before it is returned. The Context variant is a lazily built shared
 * instance, and every address overload ends up in the host-and-port form.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

@Deprecated
public class CustomSslSocketFactory extends SSLSocketFactory {

    /**
     * Hostname verifiers from the Apache HTTP library, exposed as constants for callers.
     */
    public static final X509HostnameVerifier BROWSER_COMPAT_VERIFIER = new BrowserCompatHostnameVerifier();

    public static final X509HostnameVerifier STRICT_VERIFIER = new StrictHostnameVerifier();

    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance from
     * another thread.
     */
    private static volatile CustomSslSocketFactory instance = null;
    /**
     * Only trust managers are passed to init; the null key manager and random arguments leave the
     * provider defaults.
     */
    private SSLContext sslContext = null;
    private Context context;

    /**
     * Private so that the Context variant is built only through getInstance. SslUtils picks the
     * protocol, then a single LegacySecureStore trust manager is installed.
     */
    private CustomSslSocketFactory(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException,
            KeyManagementException, IllegalAccessException {
        this.context = context;
        sslContext = SslUtils.createSslContext();
        X509TrustManager[] tm = { new LegacySecureStore(this.context) };
        sslContext.init(null, tm, null);
    }

    /**
     * Each call builds its own context that trusts what StreamTrustManager accepts from the given
     * stream and password.
     */
    @Deprecated
    public CustomSslSocketFactory(InputStream trustIn, String password) throws IOException,
            NoSuchAlgorithmException, CertificateException, KeyStoreException, KeyManagementException {
        sslContext = SslUtils.createSslContext();
        X509TrustManager[] tms = { new StreamTrustManager(trustIn, password) };
        sslContext.init(null, tms, null);
    }

    /**
     * Callers check instanceof SSLSocket before calling, so the cast does not throw.
     */
    private void configureSocket(Socket socket) {
        SSLSocket sslSocket = (SSLSocket) socket;
        SslUtils.enableProtocols(sslSocket);
        SslUtils.enableCipherSuites(sslSocket);
    }

    /**
     * The first successful call fixes the Context, and later calls return that instance and ignore
     * their argument. If the constructor throws, instance stays null and the next call tries
     * again.
     */
    @Deprecated
    public static CustomSslSocketFactory getInstance(Context context) throws IOException,
            NoSuchAlgorithmException, CertificateException, KeyStoreException,
            IllegalAccessException, KeyManagementException {
        if (instance == null) {
            synchronized (CustomSslSocketFactory.class) {
                if (instance == null) {
                    instance = new CustomSslSocketFactory(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = sslContext.getSocketFactory().createSocket(host, port);
        if (socket instanceof SSLSocket) {
            configureSocket(socket);
        }
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        // localHost and localPort are not passed on, so the socket binds as the two-argument form
        // does.
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return createSocket(address.getHostAddress(), port);
    }

    @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over the connected socket s. autoClose decides whether closing the returned
        // socket also closes s.
        Socket socket = sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
        if (socket instanceof SSLSocket) {
            configureSocket(socket);
        }
        return socket;
    }

}
