/*
 * Provides one static method whose empty body has no effect.
 */
package unnamed;

public final class NoOpHolder {

    public static void doNothing() {
        // do nothing
    }
}
