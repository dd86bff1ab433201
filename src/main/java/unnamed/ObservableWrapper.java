/*
 * Completable that subscribes to a wrapped source and passes its events through an intermediate
 * observer. That observer hands itself downstream as the Disposable, so disposal by the subscriber
 * reaches the upstream and then marks it with the DISPOSED sentinel. Completion and errors are
 * forwarded unchanged.
 */
package unnamed;

import io.reactivex.CompletableSource;
import io.reactivex.CompletableObserver;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

public final class ObservableWrapper extends Completable {

    final CompletableSource source;

    public ObservableWrapper(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver s) {
        source.subscribe(new SubscriptionObserver(s));
    }

    static final class SubscriptionObserver implements CompletableObserver, Disposable {

        final CompletableObserver downstream;

        Disposable upstream;

        SubscriptionObserver(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription while one is already set, so only the first
            // upstream is kept and announced downstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}
