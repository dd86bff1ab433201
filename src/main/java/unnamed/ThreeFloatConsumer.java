/*
 * Callback that accepts three float arguments and returns nothing.
 */
package unnamed;

public interface ThreeFloatConsumer {
    void apply(float a, float b, float c);
}
