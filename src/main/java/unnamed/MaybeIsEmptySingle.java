/*
 * Turns a MaybeSource into a Single that emits true when the source completes empty and false when
 * it emits a value; errors pass through unchanged. IsEmptyObserver sits between the two and is the
 * Disposable handed downstream. fuseToMaybe lets operators use a MaybeIsEmpty on the same source
 * in place of this Single.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.operators.maybe.MaybeIsEmpty;
import io.reactivex.internal.fuseable.HasUpstreamMaybeSource;
import io.reactivex.internal.fuseable.FuseToMaybe;
import io.reactivex.SingleObserver;
import io.reactivex.Single;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeObserver;
import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

public final class MaybeIsEmptySingle<T> extends Single<Boolean> implements HasUpstreamMaybeSource<T>, FuseToMaybe<Boolean> {

    final MaybeSource<T> source;

    public MaybeIsEmptySingle(MaybeSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super Boolean> observer) {
        source.subscribe(new IsEmptyObserver<T>(observer));
    }

    @Override
    public Maybe<Boolean> fuseToMaybe() {
        // Wrapped in RxJavaPlugins.onAssembly so that assembly hooks see the fused Maybe.
        return RxJavaPlugins.onAssembly(new MaybeIsEmpty<T>(source));
    }

    @Override
    public MaybeSource<T> source() {
        return source;
    }

    static final class IsEmptyObserver<T> implements MaybeObserver<T>, Disposable {

        final SingleObserver<? super Boolean> downstream;

        Disposable upstream;

        IsEmptyObserver(SingleObserver<? super Boolean> actual) {
            this.downstream = actual;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            // Marks the link as finished after disposing, matching the terminal callbacks, which
            // set the same value.
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe, so the first upstream is kept.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            upstream = DisposableHelper.DISPOSED;
            // The value itself is discarded; only the fact that one arrived matters.
            downstream.onSuccess(false);
        }

        @Override
        public void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            downstream.onSuccess(true);
        }
    }
}
