/*
 * Counts the items of a source Flowable and emits the total once to a single observer when the
 * source completes, or passes on its error. CountSubscriber requests an unbounded amount, adds one
 * per item, and marks itself disposed by setting upstream to CANCELLED on termination or dispose.
 * fuseToFlowable returns the same count as a Flowable operator.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.fuseable.FuseToFlowable;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscription;

import io.reactivex.internal.operators.flowable.FlowableCount;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * Signals a zero or the count of items (never signals other values) of this Flowable, requests Long.MAX_VALUE.
 *
 * @param <T> the source type
 */
public final class CountToFlowable<T> extends Single<Long> implements FuseToFlowable<Long>{

    final Flowable<T> source;

    public CountToFlowable(Flowable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super Long> observer) {
        source.subscribe(new CountSubscriber(observer));
    }

    @Override
    public Flowable<Long> fuseToFlowable() {
        return RxJavaPlugins.onAssembly(new FlowableCount<T>(source));
    }

    static final class CountSubscriber implements FlowableSubscriber<Object>, Disposable {
        final SingleObserver<? super Long> downstream;

        Subscription upstream;

        long count;

        CountSubscriber(SingleObserver<? super Long> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate rejects a second subscription and keeps the first.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                // The downstream receives its Disposable before any request, so it can cancel
                // before items flow.
                downstream.onSubscribe(this);
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            // The plain long is enough because Reactive Streams delivers onNext calls one at a
            // time.
            count++;
        }

        @Override
        public void onError(Throwable t) {
            // After termination, isDisposed reports true.
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onSuccess(count);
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
    }
}
