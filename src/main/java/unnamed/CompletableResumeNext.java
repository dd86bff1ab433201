/*
 * Subscribes to a Completable source and, if it fails, asks resumeFunction for a fallback
 * CompletableSource and continues with that one. Downstream then sees the source's success, the
 * fallback's outcome, or an error from the resume step. Downstream receives one
 * SequentialDisposable up front, and the outer and inner observers each store their upstream
 * Disposable in it, so a single dispose from downstream reaches whichever source is active. Only
 * the first failure is resumed, because the inner observer passes the fallback's error straight
 * through.
 */
package unnamed;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

public final class CompletableResumeNext extends Completable {

    final CompletableSource source;
    final ThrowingFunction<? super Throwable, ? extends CompletableSource> resumeFunction;

    public CompletableResumeNext(CompletableSource source, ThrowingFunction<? super Throwable, ? extends CompletableSource> resumeFunction) {
        this.source = source;
        this.resumeFunction = resumeFunction;
    }

    @Override protected void subscribeActual(CompletableObserver observer) {
        SequentialDisposable disposable = new SequentialDisposable();
        // Downstream gets the container before the source is subscribed, so it can dispose even if
        // the source signals synchronously.
        observer.onSubscribe(disposable);
        source.subscribe(new ResumeNextObserver(observer, disposable));
    }

    final class ResumeNextObserver implements CompletableObserver {
        final CompletableObserver downstream;
        final SequentialDisposable sequentialDisposable;

        ResumeNextObserver(CompletableObserver downstream, SequentialDisposable sequentialDisposable) {
            this.downstream = downstream;
            this.sequentialDisposable = sequentialDisposable;
        }

        @Override public void onComplete() {
            downstream.onComplete();
        }

        @Override public void onError(Throwable e) {
            CompletableSource nextSource;
            try {
                nextSource = resumeFunction.apply(e);
            } catch (Throwable ex) {
                // throwIfFatal rethrows fatal errors. Any other failure of the function is
                // reported together with the original error, with the function's exception first.
                Exceptions.throwIfFatal(ex);
                downstream.onError(new CompositeException(ex, e));
                return;
            }

            // A null fallback is reported as a NullPointerException whose cause is the original
            // error.
            if (nextSource == null) {
                NullPointerException npe = new NullPointerException("The CompletableConsumable returned is null");
                npe.initCause(e);
                downstream.onError(npe);
                return;
            }

            nextSource.subscribe(new ResumeNextInnerObserver());
        }

        @Override public void onSubscribe(Disposable disposable) {
            // update swaps the new Disposable into the shared container and disposes the one it
            // replaces.
            sequentialDisposable.update(disposable);
        }

        final class ResumeNextInnerObserver implements CompletableObserver {
            @Override public void onComplete() {
                downstream.onComplete();
            }

            @Override public void onError(Throwable e) {
                downstream.onError(e);
            }

            @Override public void onSubscribe(Disposable disposable) {
                sequentialDisposable.update(disposable);
            }
        }
    }
}
