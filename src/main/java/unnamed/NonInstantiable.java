/*
 * Memberless class whose private constructor blocks instantiation from outside.
 */
package unnamed;

public final class NonInstantiable {
    private NonInstantiable() {
    }
}
