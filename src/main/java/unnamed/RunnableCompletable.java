/*
 * Wraps a Runnable as a source that emits no values: subscribing runs it and then signals
 * completion or its error, while call() runs it directly and returns null.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

/**
 * Runs the wrapped Runnable when an observer subscribes and then completes without a value.
 * @param <T> the value type
 */
public final class RunnableCompletable<T> extends AbstractObservable<T>
        implements Callable<T> {

    final Runnable runnable;

    public RunnableCompletable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public T call() throws Exception {
        runnable.run();
        return null;
    }

    @Override
    protected void subscribeActual(ResultObserver<? super T> observer) {
        // The empty Disposable reaches the observer before the run, so the observer can cancel.
        // After disposal, completion is skipped and an error goes to RxJavaPlugins instead of the
        // observer, and throwIfFatal rethrows fatal errors.
        Disposable d = io.reactivex.disposables.Disposables.empty();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            try {
                runnable.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                if (!d.isDisposed()) {
                    observer.onError(e);
                } else {
                    RxJavaPlugins.onError(e);
                }
                return;
            }
            if (!d.isDisposed()) {
                observer.onComplete();
            }
        }
    }
}
