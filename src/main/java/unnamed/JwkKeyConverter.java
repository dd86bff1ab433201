/*
 * Contract for producing Java private, public and paired keys, each of which can fail with a
 * JOSEException.
 */
package unnamed;

import com.nimbusds.jose.JOSEException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface JwkKeyConverter {
    PrivateKey toPrivateKey() throws JOSEException;

    PublicKey toPublicKey() throws JOSEException;

    KeyPair toKeyPair() throws JOSEException;
}
