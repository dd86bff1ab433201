/*
 * Bridges a single-value reactive source to a blocking Future. onSubscribe stores the upstream
 * Disposable, and onSuccess, onError and cancel each release the one-count latch that get waits
 * on. The subscription reference also serves as the state: null before subscription, the upstream
 * while running, this object once a value or error has arrived, and DISPOSED after cancel. The
 * value and error fields are plain, but they are written before countDown, and the latch's
 * happens-before ordering makes them visible after await returns.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.BlockingHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Future and SingleObserver combination that allows blocking until a success
 * or error value arrives.
 *
 * @param <T> the value type
 */
public final class BlockingSingleFuture<T> extends CountDownLatch implements SingleObserver<T>, Future<T>, Disposable {
    T value;
    Throwable error;

    final AtomicReference<Disposable> subscription = new AtomicReference<>();

    public BlockingSingleFuture() {
        super(1);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Retries the compare-and-set until it wins or finds a terminal state, returning false if
        // the future has already finished (reference is this) or been cancelled. A win disposes
        // the upstream if there is one and releases waiting get calls, which then throw
        // CancellationException.
        for (;;) {
            Disposable current = subscription.get();
            if (current == this) {
                return false;
            }
            if (current == DisposableHelper.DISPOSED) {
                return false;
            }
            if (subscription.compareAndSet(current, DisposableHelper.DISPOSED)) {
                if (current != null) {
                    current.dispose();
                }
                countDown();
                return true;
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return DisposableHelper.isDisposed(subscription.get());
    }

    @Override
    public boolean isDone() {
        return getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (getCount() != 0) {
            // Throws instead of blocking when RxJavaPlugins is set to fail on non-blocking threads
            // and the caller is such a thread.
            BlockingHelper.verifyNonBlocking();
            await();
        }

        if (isCancelled()) {
            throw new CancellationException();
        }
        Throwable ex = error;
        if (ex != null) {
            throw new ExecutionException(ex);
        }
        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (getCount() != 0) {
            BlockingHelper.verifyNonBlocking();
            // await returns false when the timeout runs out first, which is reported as
            // TimeoutException; a zero timeout only checks the latch once.
            if (!await(timeout, unit)) {
                throw new TimeoutException();
            }
        }

        if (isCancelled()) {
            throw new CancellationException();
        }

        Throwable ex = error;
        if (ex != null) {
            throw new ExecutionException(ex);
        }
        return value;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // setOnce accepts only the first Disposable; if cancel has already stored DISPOSED, the
        // incoming one is disposed at once.
        DisposableHelper.setOnce(subscription, d);
    }

    @Override
    public void onSuccess(T value) {
        Disposable a = subscription.get();
        if (a == DisposableHelper.DISPOSED) {
            return;
        }

        this.value = value;
        subscription.compareAndSet(a, this);
        countDown();
    }

    @Override
    public void onError(Throwable error) {
        Disposable a;
        do {
            a = subscription.get();
            // An error that arrives after cancel has no reader, so it goes to the global
            // RxJavaPlugins error handler rather than being lost.
            if (a == DisposableHelper.DISPOSED) {
                RxJavaPlugins.onError(error);
                return;
            }
            this.error = error;
        } while (!subscription.compareAndSet(a, this));
        countDown();
    }

    @Override
    public boolean isDisposed() {
        return isDone();
    }

    @Override
    public void dispose() {
        // not supported
    }
}
