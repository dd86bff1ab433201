/*
 * Receives a new value through change, or a reset through clear.
 */
package unnamed;

public interface ValueSink<T> {

    void change(T newValue);
    void clear();
}
