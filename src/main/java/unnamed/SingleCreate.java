/*
 * Wraps a SingleSource as an AbstractObservable. Each subscription subscribes the source with a
 * new CreateObserver, which forwards the single result or error to the ResultObserver and also
 * serves as its Disposable.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleCreate<T> extends AbstractObservable<T>
        implements DataSourceProvider<T> {
    final SingleSource<T> source;

    public SingleCreate(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(ResultObserver<? super T> s) {
        source.subscribe(new CreateObserver<>(s));
    }

    @Override
    public SingleSource<T> source() {
        return source;
    }

    static final class CreateObserver<T> implements SingleObserver<T>, Disposable {

        Disposable upstream;

        final ResultObserver<? super T> downstream;

        CreateObserver(ResultObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            // upstream is set only by onSubscribe, so dispose must not be called before it.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onError(Throwable e) {
            // Swapping in the DISPOSED marker after a terminal event makes isDisposed report true
            // and turns later dispose calls into no-ops.
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable c) {
            // validate rejects a null or second upstream, so only the first subscription is kept.
            if (DisposableHelper.validate(upstream, c)) {
                upstream = c;
                // Passing this, not c, routes the downstream's dispose through this observer.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            upstream = DisposableHelper.DISPOSED;
            downstream.onSuccess(t);
        }
    }
}
