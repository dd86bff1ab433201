package unnamed;

/**
 * Keeps the first upstream value, or the error if no value came first,
 * and then releases the waiting thread.
 */
public final class BlockingSingleObserver<T> extends BlockingBaseObserver<T> {
    @Override
    public void onNext(final T t) {
        // Only the first non-null value is kept, and later items are cut off by disposing
        // upstream.
        if (this.value == null) {
            this.value = t;
            upstream.dispose();
            countDown();
        }
    }

    @Override
    public void onError(final Throwable t) {
        // An error after a value is dropped, but the waiter is still released.
        if (this.value == null) {
            this.error = t;
        }
        countDown();
    }
}
