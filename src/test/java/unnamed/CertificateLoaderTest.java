/*
 * Checks that CertificateLoader.loadKeyStore, given a Robolectric application context, returns a
 * key store that holds exactly one certificate, under the alias "ca", whose subject is the
 * expected test CA.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pinned CA that the app's TLS connections trust comes from the bundled raw resource. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CertificateLoaderTest {

    @Test
    public void loadsTheBundledCaUnderAliasCa() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyStore store = CertificateLoader.loadKeyStore(context);
        // KeyStore.getCertificate returns null for an unknown alias, and the next assertion
        // catches that.
        X509Certificate ca = (X509Certificate) store.getCertificate("ca");
        assertNotNull(ca);
        assertEquals(1, store.size());
        // getName() gives the RFC 2253 form, so the expected string must match that formatting
        // exactly.
        assertEquals("CN=Local test server CA", ca.getSubjectX500Principal().getName());
    }
}
