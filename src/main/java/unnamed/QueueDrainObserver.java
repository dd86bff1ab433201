package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.internal.fuseable.SimplePlainQueue;
import io.reactivex.internal.util.ObservableQueueDrain;
import io.reactivex.internal.util.QueueDrainHelper;
/**
 * Base for operators that emit directly when uncontended and queue otherwise. A wip counter
 * ensures only one thread reaches QueueDrainHelper.drainLoop at a time.
 */
public abstract class QueueDrainObserver<T, U, V> extends WipHolder implements Observer<T>, ObservableQueueDrain<U, V> {
    protected final Observer<? super V> downstream;
    protected final SimplePlainQueue<U> queue;

    protected volatile boolean cancelled;
    protected volatile boolean done;
    protected Throwable errorValue;

    public QueueDrainObserver(Observer<? super V> downstream, SimplePlainQueue<U> queue) {
        this.downstream = downstream;
        this.queue = queue;
    }

    @Override
    public final int leave(int n) {
        return wip.addAndGet(n);
    }

    @Override
    public final boolean enter() {
        // Returns true only for the caller that moves wip from 0, and that caller must go on to
        // the drain loop.
        return wip.getAndIncrement() == 0;
    }

    @Override
    public final boolean done() {
        return done;
    }

    @Override
    public final boolean cancelled() {
        return cancelled;
    }

    /**
     * Does nothing by default; subclasses override it to deliver values.
     */
    @Override
    public void accept(Observer<? super V> observer, U value) {
    }

    @Override
    public final Throwable error() {
        return errorValue;
    }


    public final boolean tryEnter() {
        // Reading wip first skips the compareAndSet when another thread is already inside.
        return wip.get() == 0 && wip.compareAndSet(0, 1);
    }

    protected final void emitOrQueue(U value, boolean delayError, Disposable disposable) {
        final Observer<? super V> s = downstream;
        final SimplePlainQueue<U> q = queue;

        if (tryEnter()) {
            accept(s, value);
            // If other calls raised wip while emitting, this thread stays in and goes on to the drain loop.
            if (leave(-1) == 0) {
                return;
            }
        } else {
            q.offer(value);
            // When wip was already non-zero, the thread inside picks up the queued value.
            if (!enter()) {
                return;
            }
        }
        QueueDrainHelper.drainLoop(q, s, delayError, disposable, this);
    }

    protected final void emitOrQueueOrdered(U value, boolean delayError, Disposable disposable) {
        final Observer<? super V> s = this.downstream;
        final SimplePlainQueue<U> q = this.queue;

        if (tryEnter()) {
            // Values already queued go first, so the new value is queued behind them to keep
            // order.
            if (q.isEmpty()) {
                accept(s, value);
                if (leave(-1) == 0) {
                    return;
                }
            } else {
                q.offer(value);
            }
        } else {
            q.offer(value);
            if (!enter()) {
                return;
            }
        }
        QueueDrainHelper.drainLoop(q, s, delayError, disposable, this);
    }

}
