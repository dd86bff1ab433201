/*
 * Single-method callback that takes a long key and an int value; usable as a lambda.
 */
package unnamed;

@FunctionalInterface
public interface LongIntCallback {
    void onEvent(long key, int something);
}
