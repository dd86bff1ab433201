/*
 * Supplies one binding object, typed as a chosen CryptoConfig subtype.
 */
package unnamed;

public interface BindingProvider<T extends CryptoConfig> {
    T getBinding();
}
