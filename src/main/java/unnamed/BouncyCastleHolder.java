/*
 * Lazily builds one Bouncy Castle provider on the first request and returns that same instance to
 * every later caller.
 */
package unnamed;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BouncyCastleHolder {

    private static BouncyCastleProvider bcProvider;

    private BouncyCastleHolder() {
    }

    /**
     * Synchronized so two concurrent first calls cannot both see null and create separate
     * providers.
     */
    public static synchronized BouncyCastleProvider getProvider() {
        if (bcProvider == null) {
            bcProvider = new BouncyCastleProvider();
        }

        return bcProvider;
    }
}
