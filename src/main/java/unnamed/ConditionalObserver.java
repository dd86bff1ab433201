package unnamed;

/**
 * @param <T> the type of values received
 */
public interface ConditionalObserver<T> extends SubscribingObserver<T> {
    /**
     * Delivers a value and reports the outcome as a boolean.
     */
    boolean tryOnNext(T value);
}
