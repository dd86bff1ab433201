package unnamed;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSProvider;

import java.security.Key;

/**
 * Builds a signer from a JWS header and key; failures throw JOSEException.
 */
public interface JwsSignerFactory extends JWSProvider {
    /**
     * Creates the signer for the given JWS header and key.
     */
    JwsSigner createSigner(final JWSHeader header, final Key cek)
            throws JOSEException;
}
