/*
 * Adds to the Nimbus JWSProvider a sign method that turns a JWS header and signing input into a
 * Base64URL signature.
 */
package unnamed;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSProvider;
import com.nimbusds.jose.util.Base64URL;

public abstract interface JwsSigner extends JWSProvider {
	public abstract Base64URL sign(JWSHeader header, byte[] signingInput) throws JOSEException;
}
