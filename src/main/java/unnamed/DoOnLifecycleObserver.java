/*
 * Wraps a downstream observer so that a consumer sees the upstream Disposable when the
 * subscription starts and an action runs when it is disposed. If the consumer throws, the upstream
 * is disposed, the state becomes DISPOSED, and the downstream gets onSubscribe and onError from an
 * empty disposable instead of this wrapper. Items pass through unchanged. Once the state is
 * DISPOSED, completion is dropped and errors go to the global RxJava handler. dispose swaps in
 * DISPOSED under a lock, so only the first call runs the action and disposes the upstream.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class DoOnLifecycleObserver<T>
        implements Observer<T>, Disposable {

    final Observer<? super T> downstream;

    final Consumer<? super Disposable> onSubscribeConsumer;

    final Action onDisposeAction;

    Disposable upstream;

    public DoOnLifecycleObserver(Observer<? super T> downstream, Consumer<? super Disposable> onSubscribeConsumer, Action onDispose) {
        this.downstream = downstream;
        this.onSubscribeConsumer = onSubscribeConsumer;
        this.onDisposeAction = onDispose;
    }

    @Override
    public void onSubscribe(Disposable d) {
        try {
            onSubscribeConsumer.accept(d);
        } catch (Throwable e) {
            // Fatal JVM errors are rethrown at once and skip the cleanup below.
            Exceptions.throwIfFatal(e);
            d.dispose();
            upstream = DisposableHelper.DISPOSED;
            EmptyDisposable.error(e, downstream);
            return;
        }
        // A second onSubscribe fails validation: the new disposable is disposed, a
        // double-subscription error is reported, and the downstream is not told again.
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        // Items are not checked against the DISPOSED state and are always forwarded.
        downstream.onNext(t);
    }

    @Override
    public void onError(Throwable t) {
        // After a failed onSubscribe the downstream has already had its error, and after dispose
        // it is no longer listening, so in both cases later errors go to the global handler.
        if (upstream != DisposableHelper.DISPOSED) {
            downstream.onError(t);
        } else {
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (upstream != DisposableHelper.DISPOSED) {
            downstream.onComplete();
        }
    }

    @Override
    public void dispose() {
        Disposable d;
        synchronized (this) {
            // Reading and replacing the value in one locked step means concurrent callers see
            // DISPOSED, except for the first.
            d = upstream;
            upstream = DisposableHelper.DISPOSED;
        }
        if (d != DisposableHelper.DISPOSED) {
            try {
                // A failing dispose action goes to the global handler, and the upstream is still
                // disposed after it.
                onDisposeAction.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

}
