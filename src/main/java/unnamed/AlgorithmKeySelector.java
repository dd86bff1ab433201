/*
 * Returns verification keys for a JWS header from a JWK source, but only when the header's
 * algorithm equals the one fixed at construction. selectJWSKeys asks getJwkMatcher for a matcher,
 * queries the source given to the constructor with it, and converts the matching JWKs to
 * java.security keys. It keeps only public and secret keys. Any mismatch, or an algorithm outside
 * the RSA, EC and HMAC families, gives an empty list instead of an exception.
 */
package unnamed;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.KeySourceException;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKMatcher;
import com.nimbusds.jose.jwk.JWKSelector;
import com.nimbusds.jose.jwk.KeyConverter;
import com.nimbusds.jose.jwk.KeyType;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.JWSKeySelector;
import com.nimbusds.jose.proc.SecurityContext;

import java.security.Key;
import java.security.PublicKey;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.SecretKey;

@TypeAnnotation
public class AlgorithmKeySelector<C extends SecurityContext> extends AbstractKeySelector<C> implements JWSKeySelector<C> {
    /**
     * Fixed at construction and never null, because the constructor rejects null.
     */
    private final JWSAlgorithm algorithm;

    public AlgorithmKeySelector(JWSAlgorithm algorithm, JWKSource<C> keySource) {
        super(keySource);
        if (algorithm == null) {
            throw new IllegalArgumentException("The JWS algorithm must not be null");
        } else {
            this.algorithm = algorithm;
        }
    }

    @Override
    public List<Key> selectJWSKeys(JWSHeader header, C context) throws KeySourceException {
        // A header signed with any other algorithm gets no keys, so verification with this
        // selector cannot succeed for it.
        if (!this.algorithm.equals(header.getAlgorithm())) {
            return Collections.emptyList();
        } else {
            JWKMatcher jwkMatcher = this.getJwkMatcher(header);
            // A null matcher means the algorithm family is not one this selector can build a key
            // query for.
            if (jwkMatcher == null) {
                return Collections.emptyList();
            } else {
                List<JWK> jwkMatches = this.getKeySource().get(new JWKSelector(jwkMatcher), context);
                List<Key> matchingKeys = new LinkedList<>();
                // Conversion can yield private keys for JWKs that carry a private part; the loop
                // below drops them by keeping only PublicKey and SecretKey instances.
                Iterator<Key> keyIterator = KeyConverter.toJavaKeys(jwkMatches).iterator();

                while(true) {
                    while(keyIterator.hasNext()) {
                        Key k = keyIterator.next();
                        if (k instanceof PublicKey) {
                            matchingKeys.add(k);
                        } else if (k instanceof SecretKey) {
                            matchingKeys.add(k);
                        }
                    }

                    // The loop body returns on its first pass, so the outer loop never repeats.
                    return matchingKeys;
                }
            }
        }
    }

    // Builds a matcher for signing keys of the expected algorithm and the header's key ID.
    protected JWKMatcher getJwkMatcher(JWSHeader header) {
        // Repeats the algorithm check so that callers of this protected method get null on a
        // mismatch too.
        if (!this.getAlgorithm().equals(header.getAlgorithm())) {
            return null;
        } else if (!JWSAlgorithm.Family.RSA.contains(this.getAlgorithm()) && !JWSAlgorithm.Family.EC.contains(this.getAlgorithm())) {
            // HMAC keys are symmetric and count as private in the matcher, hence
            // privateOnly(true); algorithms(alg, null) also accepts keys that declare no
            // algorithm. Any other family gives null.
            return JWSAlgorithm.Family.HMAC_SHA.contains(this.getAlgorithm()) ? (new JWKMatcher.Builder()).keyType(KeyType.forAlgorithm(this.getAlgorithm())).keyID(header.getKeyID()).privateOnly(true).algorithms(this.getAlgorithm(), null).build() : null;
        } else {
            // For RSA and EC, keys must be marked for signature use or carry no use, and must
            // declare this algorithm or none.
            return (new JWKMatcher.Builder()).keyType(KeyType.forAlgorithm(this.getAlgorithm())).keyID(header.getKeyID()).keyUses(KeyUse.SIGNATURE, null).algorithms(this.getAlgorithm(), null).build();
        }
    }

    public JWSAlgorithm getAlgorithm() {
        return this.algorithm;
    }
}
