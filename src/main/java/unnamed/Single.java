package unnamed;

/**
 * Base of the single-value sources: subscribe hands the observer to the source's own
 * subscribeActual.
 */
public abstract class Single<T> implements SingleSource<T> {

    @Override
    public final void subscribe(SingleObserver<? super T> observer) {
        EmptyUtils.requireNonNull(observer, "observer is null");
        subscribeActual(observer);
    }

    protected abstract void subscribeActual(SingleObserver<? super T> observer);
}
