package unnamed;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Adapts a Maybe-style source to a Completable. Success and completion both reach the downstream
 * as onComplete, and errors pass through unchanged.
 */
public final class IgnoreElementCompletable<T> extends Completable implements MaybeSource<T> {

    /**
     * Drops the success value and reports completion to the downstream instead.
     */
    static final class IgnoreElementObserver<T>
            implements ResultObserver<T>, Disposable {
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
            // Swapping in DISPOSED on a terminal signal releases the upstream reference, and it
            // makes isDisposed() report true from then on.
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
            // validate rejects a second onSubscribe, so the downstream receives onSubscribe at
            // most once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            // The value is dropped, and success ends the same way as an empty completion.
            upstream = DisposableHelper.DISPOSED;
            downstream.onComplete();
        }
    }

    final MaybeOnSubscribe<T> source;

    public IgnoreElementCompletable(MaybeOnSubscribe<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new IgnoreElementObserver<T>(observer));
    }

    @Override
    public AbstractObservable<T> toObservable() {
        return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.g<T>(source));
    }
}
