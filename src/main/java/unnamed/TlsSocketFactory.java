/*
 * Apache HttpClient socket factory whose sockets come from its own SSLContext. That context is
 * initialised with a CertificateTrustManager built from the given trust store, and its sockets are
 * limited to TLSv1.1 and TLSv1.2. Each createSocket path passes the new socket through
 * enableProtocols, and the layered variant also checks the host name with the parent's verifier.
 */
package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] protocols = new String[]{"TLSv1.1", "TLSv1.2"};

    SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        sslContext = SSLContext.getInstance("TLS");


        try {
            // Null key managers means no client certificate is offered, and null randomness
            // selects the default source. If init throws, the error is only logged and the context
            // stays uninitialised, so later socket creation from it fails.
            sslContext.init(null, new TrustManager[]{new CertificateTrustManager(truststore)}, null);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    public TlsSocketFactory(KeyStore truststore, SSLContext context) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        sslContext = context;
        try {
            // The caller's context is re-initialised here with the same trust manager, replacing
            // whatever it was set up with.
            context.init(null, new TrustManager[]{new CertificateTrustManager(truststore)}, null);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }

        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableProtocols(sslContext.getSocketFactory().createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = enableProtocols(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
        // Verification runs after the TLS layer is wrapped over the existing socket and throws on
        // a host mismatch, so the socket is returned only when the name matches.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }
}
