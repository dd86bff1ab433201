/*
 * Answers whether any item of a Flowable satisfies a predicate, as a Single of Boolean.
 * Subscribing wraps the observer in an inner subscriber that requests every item, tests each one
 * and settles the Single once: true at the first match, false on completion, or an error if the
 * source fails or the predicate throws. The done flag keeps later signals from the observer.
 * Fusion instead hands back a FlowableAny built from the same source and predicate.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.FuseToFlowable;
import io.reactivex.internal.operators.flowable.FlowableAny;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscription;

public final class AnyPredicateMaybe<T> extends Single<Boolean> implements FuseToFlowable<Boolean> {

    final Flowable<T> source;

    final ThrowingPredicate<? super T> predicate;

    public AnyPredicateMaybe(Flowable<T> source,
                                       ThrowingPredicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super Boolean> observer) {
        source.subscribe(new a<T>(observer, predicate));
    }

    @Override
    public Flowable<Boolean> fuseToFlowable() {
        // predicate::test adapts the throwing predicate to the predicate type that FlowableAny
        // takes.
        return RxJavaPlugins.onAssembly(new FlowableAny<T>(source, predicate::test));

    }


    /**
     * The inner subscriber is also the Disposable given downstream, so disposing the Single
     * cancels the upstream subscription.
     */
    static final class a<T> implements FlowableSubscriber<T>, Disposable {

        final SingleObserver<? super Boolean> downstream;

        final ThrowingPredicate<? super T> predicate;

        Subscription upstream;

        boolean done;

        a(SingleObserver<? super Boolean> actual,
                    ThrowingPredicate<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onSubscribe(Subscription d) {
            // Accepts d only when no upstream is set yet; downstream.onSubscribe runs before the
            // unbounded request that starts the flow of items.
            if (SubscriptionHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
                d.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            boolean b;
            try {
                // Example: with x > 3 and items 1, 4, 7, item 1 fails, item 4 sets done, cancels
                // and emits true, and 7 is dropped by the done check.
                b = predicate.test(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // upstream is cancelled and marked before onError, which finds done false, sets it
                // and forwards the predicate's exception.
                upstream.cancel();
                upstream = SubscriptionHelper.CANCELLED;
                onError(e);
                return;
            }

            if (b) {
                done = true;
                upstream.cancel();
                upstream = SubscriptionHelper.CANCELLED;
                downstream.onSuccess(true);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // Errors after a result are not passed downstream; they go to RxJavaPlugins.onError instead.
                RxJavaPlugins.onError(t);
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
            downstream.onSuccess(false);
        }
    }
}
