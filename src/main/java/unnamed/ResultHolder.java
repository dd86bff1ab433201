package unnamed;

/**
 * Holds the result handed to a ResultListener.
 */
public interface ResultHolder<T> {
    T getResult();
}
