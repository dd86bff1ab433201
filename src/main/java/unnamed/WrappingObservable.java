package unnamed;

import io.reactivex.CompletableSource;

/**
 * Wraps a {@link CompletableSource} and, when subscribed to, subscribes it with a
 * {@link ForwardingObserver} around the downstream observer.
 *
 * @param <T> the value type
 */
public final class WrappingObservable<T> extends AbstractObservable<T> {

    /**
     * The source to subscribe to.
     */
    final CompletableSource source;

    /**
     * Constructor.
     *
     * @param source the source to subscribe to
     */
    public WrappingObservable(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(ResultObserver<? super T> s) {
        // Every subscription gets its own ForwardingObserver around the downstream observer.
        ForwardingObserver<T> wo = new ForwardingObserver<T>(s);
        source.subscribe(wo);
    }
}
