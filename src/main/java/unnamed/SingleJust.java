package unnamed;

/**
 * Signals a constant value.
 *
 * @param <T> the value type
 */
public final class SingleJust<T> extends Single<T> {

    final T value;

    public SingleJust(T value) {
        this.value = value;
    }

    /**
     * Calls onSubscribe and then onSuccess, both on the subscribing thread; every subscriber
     * receives the same value.
     */
    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        observer.onSubscribe(io.reactivex.disposables.Disposables.disposed());
        observer.onSuccess(value);
    }
}
