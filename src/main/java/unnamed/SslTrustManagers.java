package unnamed;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.mail.CertificateChainException;
import com.welbefen.kit.utils.logutils.MXLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * Provides per-host trust managers backed by the device's trust store.
 */
public final class SslTrustManagers {
    /**
     * Fallback check used when the built-in trust manager rejects a certificate.
     */
    private static CertificateChainCleaner chainCleaner;

    /**
     * The built-in trust manager which uses the physical device's built in CA certificate store
     */
    private static X509TrustManager defaultTrustManager;

    private static final String TAG = "TrustManagerFactory";

    private SslTrustManagers() {
    }


    static {
        try {
            // Initialize the Certificate Chain Cleaner to be used for trust decisions.
            chainCleaner = CertificateChainCleaner.getInstance();

            // Initialize the built-in trust manager that will be used to make first-position trust decisions.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            if (trustManagers != null) {
                for (final TrustManager trustManager : trustManagers) {
                    if (!(trustManager instanceof X509TrustManager)) {
                        continue;
                    }
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        } catch (final NoSuchAlgorithmException e) {
            MXLog.e(TAG, "Unable to get X509 Trust Manager ", e);
        } catch (final KeyStoreException e) {
            MXLog.e(TAG, "Key Store exception while initializing TrustManagerFactory ", e);
        }
    }


    static X509TrustManager getDefaultTrustManager() {
        return defaultTrustManager;
    }

    static CertificateChainCleaner getChainCleaner() {
        return chainCleaner;
    }

    public static X509TrustManager getTrustManager(String hostname, int port) {
        return HostTrustManager.getInstance(hostname, port);
    }

    private static class HostTrustManager implements X509TrustManager {

        /**
         * Cached instances, keyed by "host:port".
         */
        private static final Map<String, HostTrustManager> instances = new HashMap<>();
        private final String host;
        private final int port;

        /**
         * @param domain Domain name to secure
         * @param port   Port for the trust manager to secure
         */
        private HostTrustManager(final String domain, final int port) {
            this.host = domain;
            this.port = port;
        }

        /**
         * @param host The host to get a trust manager for
         * @param port The port for the supplied host
         * @return The cached or newly created trust manager for that host and port
         */
        public static synchronized X509TrustManager getInstance(final String host, final int port) {
            final String key = host + ":" + port;
            if (instances.containsKey(key)) {
                return instances.get(key);
            } else {
                final HostTrustManager localKeyStore = new HostTrustManager(host, port);
                instances.put(key, localKeyStore);
                return localKeyStore;
            }
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
            boolean ignoreSSLAuthentication = PreferenceHelper.getBoolean(MXMail.app, "mx_mail_ignore_ssl_certificate");
            if (ignoreSSLAuthentication) {
                return;
            }
            SslTrustManagers.getDefaultTrustManager().checkClientTrusted(certificates, authType);
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
                throws CertificateException {
            boolean ignoreSSLAuthentication = PreferenceHelper.getBoolean(MXMail.app, "mx_mail_ignore_ssl_certificate");
            if (ignoreSSLAuthentication) {
                return;
            }
            final X509Certificate leafCert = certificates[0];
            String errMsg = null;
            try {
                SslTrustManagers.getDefaultTrustManager().checkServerTrusted(certificates, authType);
                new StrictHostnameVerifier().verify(host, leafCert);
                return;
            } catch (final CertificateException ce) {
                errMsg = ce.getMessage();
            } catch (final SSLException se) {
                errMsg = se.getMessage();
            }
            if (!SslTrustManagers.getChainCleaner().clean(leafCert, host, port)) {
                throw new CertificateChainException(errMsg, certificates);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            boolean ignoreSSLAuthentication = PreferenceHelper.getBoolean(MXMail.app, "mx_mail_ignore_ssl_certificate");
            if (ignoreSSLAuthentication) {
                return null;
            }
            return SslTrustManagers.getDefaultTrustManager().getAcceptedIssuers();
        }
    }

}
