/*
 * Subclass of SecureStore that adds no behaviour; its constructor passes the context to the
 * superclass and propagates that constructor's checked exceptions.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * The legacy (deprecated) SecureStore implementation.
 */
@Deprecated
public class LegacySecureStore extends SecureStore {

    @Deprecated
    public LegacySecureStore(final Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IllegalAccessException {
        super(context);
    }
}
