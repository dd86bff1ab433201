package unnamed;

/**
 * Completes when the source completes and fails when it fails, discarding every item the source
 * emits.
 */
public final class ValueIgnoringCompletable<T> extends wx {

    final ej2<T> source;

    public ValueIgnoringCompletable(ej2<T> source) {
        this.source = source;
    }

    @Override
    protected void F0(wy s) {
        source.subscribe(new SubscriberAdapter<>(s));
    }

    /**
     * Only the subscription and terminal signals reach downstream.
     */
    static final class SubscriberAdapter<T> implements ij2<T> {

        final wy downstream;

        SubscriberAdapter(wy s) {
            this.downstream = s;
        }

        @Override
        public void onNext(T t) {
            // deliberately ignored
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(cj0 s) {
            downstream.onSubscribe(s);
        }

    }
}
