package unnamed;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.BadJWTException;

/**
 * Interface for verifiers of JSON Web Token claims sets.
 */
public interface JwtClaimsVerifier<C extends BoundType> {

    /**
     * Verifies the specified JWT claims set.
     *
     * @param claimsSet The JWT claims set.
     * @param context   The verification context.
     *
     * @throws BadJWTException If the JWT claims set is rejected.
     */
    public void verify(final JWTClaimsSet claimsSet, final C context)
        throws BadJWTException;
}
