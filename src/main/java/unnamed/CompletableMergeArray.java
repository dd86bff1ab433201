package unnamed;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Merging of completables that reports errors only after every source has ended.
 */
public final class CompletableMergeArray {

    private CompletableMergeArray() {
    }

    /**
     * Observes one merged source: its disposable joins the shared set, its error is recorded, and
     * the last source to end signals the downstream.
     */
    static final class InnerObserver implements CompletableObserver {
        final CompletableObserver downstream;
        final CompositeDisposable set;
        final AtomicThrowable error;
        final AtomicInteger wip;

        InnerObserver(CompletableObserver downstream, CompositeDisposable set, AtomicThrowable error, AtomicInteger wip) {
            this.downstream = downstream;
            this.set = set;
            this.error = error;
            this.wip = wip;
        }

        @Override
        public void onSubscribe(Disposable d) {
            set.add(d);
        }

        @Override
        public void onError(Throwable e) {
            if (error.addThrowable(e)) {
                tryTerminate();
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            tryTerminate();
        }

        void tryTerminate() {
            if (wip.decrementAndGet() == 0) {
                Throwable ex = error.terminate();
                if (ex == null) {
                    downstream.onComplete();
                } else {
                    downstream.onError(ex);
                }
            }
        }
    }
}
