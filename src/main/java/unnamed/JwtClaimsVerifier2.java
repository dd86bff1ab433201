package unnamed;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.BadJWTException;

/**
 * JSON Web Token (JWT) claims verifier.
 */
@Deprecated
public interface JwtClaimsVerifier2 {

    /**
     * Verifies the specified claims.
     *
     * @param claimsSet The JWT claims set.
     *
     * @throws BadJWTException If the JWT claims set is invalid.
     */
    @Deprecated
    void verifyClaims(JWTClaimsSet claimsSet)
        throws BadJWTException;
}
