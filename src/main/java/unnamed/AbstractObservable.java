package unnamed;

/**
 * A source of at most one value: each subscribed observer gets one item, a completion without an
 * item, or an error.
 */
public abstract class AbstractObservable<T> {

    public final void subscribe(ResultObserver<? super T> observer) {
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        subscribeActual(observer);
    }

    protected abstract void subscribeActual(ResultObserver<? super T> observer);
}
