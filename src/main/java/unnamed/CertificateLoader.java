/*
 * Builds an in-memory KeyStore of the platform default type that holds one certificate, parsed as
 * X.509 from the raw resource R.raw.client and stored under the alias "ca". The resource stream is
 * closed whether or not parsing succeeds, and any parsing or keystore error propagates to the
 * caller.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateLoader {
    public static KeyStore loadKeyStore(Context context) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        InputStream stream = new BufferedInputStream(context.getResources().openRawResource(R.raw.client));
        Certificate certificate;
        try {
            certificate = factory.generateCertificate(stream);
        } finally {
            stream.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream initializes an empty keystore, which must happen before any
        // entry can be set.
        keyStore.load((InputStream) null, (char[]) null);
        keyStore.setCertificateEntry("ca", certificate);
        return keyStore;
    }
}
