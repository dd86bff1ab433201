package unnamed;

import io.reactivex.internal.operators.flowable.FlowableAny;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * Signals true for the first item the predicate accepts. Signals false if the source completes
 * with no match.
 */
public final class AnyPredicateMaybe<T> extends uj3<Boolean> implements FlowableConvertible<Boolean> {

    final bx0<T> source;

    final ThrowingPredicate<? super T> predicate;

    public AnyPredicateMaybe(bx0<T> source,
                                       ThrowingPredicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    protected void Y0(sk3<? super Boolean> observer) {
        source.b6(new a<T>(observer, predicate));
    }

    @Override
    public bx0<Boolean> asFlowable() {
        // Exposes the same source and predicate as a FlowableAny.
        return o93.R(new FlowableAny<T>(source, predicate));

    }


    static final class a<T> implements ValueSubscriber<T>, cj0 {

        final sk3<? super Boolean> downstream;

        final ThrowingPredicate<? super T> predicate;

        qq3 upstream;

        boolean done;

        a(sk3<? super Boolean> actual,
                    ThrowingPredicate<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            // Cancels, then marks upstream as CANCELLED so isDisposed reports true.
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onSubscribe(qq3 d) {
            // Only the first subscription is accepted.
            if (SubscriptionHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
                // Requests without bound, because every item may need testing.
                d.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            // Items arriving after a result are ignored.
            if (done) {
                return;
            }
            boolean b;
            try {
                b = predicate.test(t);
            } catch (Throwable e) {
                // A throwing predicate cancels upstream and is reported through onError, which
                // sets done.
                lp0.b(e);
                upstream.cancel();
                upstream = SubscriptionHelper.CANCELLED;
                onError(e);
                return;
            }

            if (b) {
                // done is set before cancelling so any later signals are ignored.
                done = true;
                upstream.cancel();
                upstream = SubscriptionHelper.CANCELLED;
                downstream.onSuccess(true);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // Errors after a result are not passed downstream; they go to o93.Y instead.
                o93.Y(t);
                return;
            }
            done = true;
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            upstream = SubscriptionHelper.CANCELLED;
            // The source completed with no item matching, so the result is false.
            downstream.onSuccess(false);
        }
    }
}
