package unnamed;

/**
 * Wraps a {@link CompletionSource} and, when subscribed to, subscribes it with a
 * {@link ForwardingObserver} around the downstream observer.
 *
 * @param <T> the value type
 */
public final class WrappingObservable<T> extends AbstractObservable<T> {

    /**
     * The source to subscribe to.
     */
    final CompletionSource source;

    /**
     * Constructor.
     *
     * @param source the source to subscribe to
     */
    public WrappingObservable(CompletionSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(DownstreamObserver<? super T> s) {
        // Every subscription gets its own ForwardingObserver around the downstream observer.
        ForwardingObserver<T> wo = new ForwardingObserver<T>(s);
        source.subscribe(wo);
    }
}
