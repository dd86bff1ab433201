/*
 * Mutable single-value container; the no-argument constructor leaves value null until setValue is
 * called.
 */
package unnamed;

public class ValueHolder<T> {
    private T value;

    public ValueHolder() {
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public ValueHolder(T value) {
        this.value = value;
    }
}
