package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * TLS helpers of the app's socket factories: a TLS context, and sockets limited to TLS 1.2 and
 * newer and to cipher suites without known-weak parts.
 */
public final class SslUtils {

    private static final String[] SAFE_PROTOCOLS = {"TLSv1.2", "TLSv1.3"};
    private static final String[] WEAK_CIPHER_PARTS = {"NULL", "anon", "EXPORT", "DES", "RC4", "MD5"};

    private SslUtils() {
    }

    public static SSLContext createSslContext() throws NoSuchAlgorithmException {
        return SSLContext.getInstance("TLS");
    }

    public static SSLContext newSslContext() throws NoSuchAlgorithmException {
        return createSslContext();
    }

    /**
     * Enables only the safe protocols the socket supports.
     */
    public static void enableProtocols(SSLSocket socket) {
        List<String> enabled = new ArrayList<>();
        for (String protocol : socket.getSupportedProtocols()) {
            for (String safe : SAFE_PROTOCOLS) {
                if (safe.equals(protocol)) {
                    enabled.add(protocol);
                }
            }
        }
        if (!enabled.isEmpty()) {
            socket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
    }

    public static void configureProtocols(SSLSocket socket) {
        enableProtocols(socket);
    }

    /**
     * Drops the enabled cipher suites that use a known-weak algorithm.
     */
    public static void enableCipherSuites(SSLSocket socket) {
        List<String> enabled = new ArrayList<>();
        for (String suite : socket.getEnabledCipherSuites()) {
            boolean weak = false;
            for (String part : WEAK_CIPHER_PARTS) {
                if (suite.contains(part)) {
                    weak = true;
                    break;
                }
            }
            if (!weak) {
                enabled.add(suite);
            }
        }
        if (!enabled.isEmpty()) {
            socket.setEnabledCipherSuites(enabled.toArray(new String[0]));
        }
    }

    public static void configureCiphers(SSLSocket socket) {
        enableCipherSuites(socket);
    }
}
