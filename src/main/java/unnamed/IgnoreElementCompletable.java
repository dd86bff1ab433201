/*
 * Adapts a Maybe source into a Completable that keeps only the fact that the source finished.
 * Subscribing wraps the downstream CompletableObserver in IgnoreElementObserver. That wrapper
 * forwards onSubscribe once, turns both onSuccess and onComplete into a single onComplete, and
 * passes errors through. Before each terminal signal it replaces its upstream with the DISPOSED
 * marker. fuseToMaybe lets the library substitute its own MaybeIgnoreElement over the same source.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.FuseToMaybe;
import io.reactivex.internal.operators.maybe.MaybeIgnoreElement;

public final class IgnoreElementCompletable<T> extends Completable implements FuseToMaybe<T> {

    /**
     * Drops the success value and reports completion to the downstream instead.
     */
    static final class IgnoreElementObserver<T>
            implements MaybeObserver<T>, Disposable {
        final CompletableObserver downstream;

        Disposable upstream;

        IgnoreElementObserver(CompletableObserver downstream) {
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
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(t);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second upstream, and the downstream receives this wrapper rather
            // than the raw upstream, so its disposal runs through dispose below.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            // The success value is discarded; the downstream sees only completion, exactly as for
            // an empty source.
            upstream = DisposableHelper.DISPOSED;
            downstream.onComplete();
        }
    }

    final MaybeSource<T> source;

    public IgnoreElementCompletable(MaybeSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new IgnoreElementObserver<T>(observer));
    }

    @Override
    public Maybe<T> fuseToMaybe() {
        return RxJavaPlugins.onAssembly(new MaybeIgnoreElement<T>(source));
    }
}
