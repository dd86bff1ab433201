/*
 * Holds optional per-purpose security providers for MACs, digests and key agreement on top of
 * CryptoConfig's general provider and random source. Each getter returns its own provider if set
 * and otherwise getProvider(), so null means the general provider is used.
 */
package unnamed;

import java.security.Provider;
import java.security.SecureRandom;

public final class CryptoProviderConfig extends CryptoConfig {
    private Provider macProvider;
    private Provider digestProvider;
    private Provider keyAgreementProvider;

    public Provider getDigestProvider() {
        return this.digestProvider == null ? getProvider() : this.digestProvider;
    }

    public Provider getMacProvider() {
        return this.macProvider == null ? getProvider() : this.macProvider;
    }

    public Provider getKeyAgreementProvider() {
        return this.keyAgreementProvider == null ? getProvider() : this.keyAgreementProvider;
    }

    /**
     * Passing null here, or to the other setters, restores the fallback to getProvider().
     */
    public void setDigestProvider(Provider provider) {
        this.digestProvider = provider;
    }

    public void setMacProvider(Provider provider) {
        this.macProvider = provider;
    }

    public void setKeyAgreementProvider(Provider provider) {
        this.keyAgreementProvider = provider;
    }

    /**
     * Leaves every provider and the random source null, so all three getters return whatever
     * getProvider() gives.
     */
    public CryptoProviderConfig() {
        this(null, null, null, null, null);
    }

    public CryptoProviderConfig(Provider provider, Provider macProvider,
                                Provider digestProvider, Provider keyAgreementProvider, SecureRandom secureRandom) {
        super(provider, secureRandom);
        this.macProvider = macProvider;
        this.digestProvider = digestProvider;
        this.keyAgreementProvider = keyAgreementProvider;
    }
}
