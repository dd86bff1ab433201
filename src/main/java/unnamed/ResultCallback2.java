/*
 * Single-method callback that receives one CallbackResult and can be written as a lambda.
 */
package unnamed;

@FunctionalInterface
public interface ResultCallback2 {
    void onResult(CallbackResult item);
}
