/*
 * Subscribes to each source an iterable yields, sharing one CompositeDisposable, one AtomicInteger
 * of pending sources and one AtomicThrowable of collected errors with every inner observer it
 * creates. The composite is given to the downstream observer before iteration starts, so
 * downstream disposal can stop the loop. Disposal is checked before each hasNext, next and
 * subscribe. Failures while iterating are stored rather than sent at once, and the method itself
 * signals the end only when its final decrement of the pending count reaches zero.
 */
package unnamed;

import io.reactivex.internal.util.AtomicThrowable;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.Exceptions;

public final class CompletableMerge extends Completable {
    final Iterable<? extends CompletableSource> sources;

    public CompletableMerge(Iterable<? extends CompletableSource> sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(CompletableObserver completableObserver) {
        CompositeDisposable set = new CompositeDisposable();
        // Sent before touching the iterable, so the observer can dispose even while sources are
        // still being pulled.
        completableObserver.onSubscribe(set);
        Iterator<? extends CompletableSource> it;
        try {
            // A throw from iterator() or from the non-null check goes straight to onError, before
            // any source is subscribed.
            it = (Iterator) Preconditions.requireNonNull(this.sources.iterator(), "The source iterator returned is null");
        } catch (Throwable ex) {
            // Fatal errors are rethrown instead of being delivered as onError.
            Exceptions.throwIfFatal(ex);
            completableObserver.onError(ex);
            return;
        }
        // Starts at one for the loop itself, so the count cannot reach zero while sources are
        // still being pulled.
        AtomicInteger pending = new AtomicInteger(1);
        AtomicThrowable atomicThrowable = new AtomicThrowable();
        while (true) {
            if (set.isDisposed()) {
                return;
            }
            try {
                if (!it.hasNext()) {
                    break;
                }
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // An iterator failure is recorded and ends the loop. Sources already subscribed
                // keep running, and the error surfaces with the final signal below.
                atomicThrowable.addThrowable(ex);
                break;
            }
            if (set.isDisposed()) {
                return;
            }
            CompletableSource completableSource;
            try {
                completableSource = Preconditions.requireNonNull(it.next(), "The iterator returned a null CompletableSource");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                atomicThrowable.addThrowable(ex);
                break;
            }
            if (set.isDisposed()) {
                return;
            }
            // Counted before subscribing, so the count already includes this source when its
            // observer starts.
            pending.getAndIncrement();
            completableSource.subscribe(new CompletableMergeArray.InnerObserver(completableObserver, set, atomicThrowable, pending));
        }
        // The initial count of one is released once all sources have been subscribed
        if (pending.decrementAndGet() == 0) {
            // Returns the combined error of everything recorded, or null when nothing failed,
            // which selects onComplete over onError.
            Throwable terminate = atomicThrowable.terminate();
            if (terminate == null) {
                completableObserver.onComplete();
            } else {
                completableObserver.onError(terminate);
            }
        }
    }
}
