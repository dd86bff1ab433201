package unnamed;

import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.SecurityContext;

/**
 * A key selector that looks its keys up in a JWK source.
 */
public abstract class AbstractKeySelector<C extends SecurityContext> {
    private final JWKSource<C> keySource;

    public AbstractKeySelector(JWKSource<C> keySource) {
        if (keySource == null) {
            throw new IllegalArgumentException("The JWK source must not be null");
        }
        this.keySource = keySource;
    }

    public JWKSource<C> getKeySource() {
        return keySource;
    }
}
