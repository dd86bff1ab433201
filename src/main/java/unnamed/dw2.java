package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
/**
 * Base for operators that emit directly when uncontended and queue otherwise. A wip counter
 * ensures only one thread reaches cw2.d at a time.
 */
public abstract class dw2<T, U, V> extends WipHolder implements Observer<T>, DrainState<U, V> {
    protected final Observer<? super V> downstream;
    protected final Queue2<U> queue;

    protected volatile boolean cancelled;
    protected volatile boolean done;
    protected Throwable errorValue;

    public dw2(Observer<? super V> downstream, Queue2<U> queue) {
        this.downstream = downstream;
        this.queue = queue;
    }

    @Override
    public final int addWip(int n) {
        return wip.addAndGet(n);
    }

    @Override
    public final boolean enterWip() {
        // Returns true only for the caller that moves wip from 0, and that caller must go on to
        // cw2.d.
        return wip.getAndIncrement() == 0;
    }

    @Override
    public final boolean isDone() {
        return done;
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Does nothing by default; subclasses override it to deliver values.
     */
    @Override
    public void emit(Observer<? super V> observer, U value) {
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
        final Queue2<U> q = queue;

        if (tryEnter()) {
            emit(s, value);
            // If other calls raised wip while emitting, this thread stays in and goes on to cw2.d.
            if (addWip(-1) == 0) {
                return;
            }
        } else {
            q.offer(value);
            // When wip was already non-zero, the thread inside picks up the queued value.
            if (!enterWip()) {
                return;
            }
        }
        cw2.d(q, s, delayError, disposable, this);
    }

    protected final void emitOrQueueOrdered(U value, boolean delayError, Disposable disposable) {
        final Observer<? super V> s = this.downstream;
        final Queue2<U> q = this.queue;

        if (tryEnter()) {
            // Values already queued go first, so the new value is queued behind them to keep
            // order.
            if (q.isEmpty()) {
                emit(s, value);
                if (addWip(-1) == 0) {
                    return;
                }
            } else {
                q.offer(value);
            }
        } else {
            q.offer(value);
            if (!enterWip()) {
                return;
            }
        }
        cw2.d(q, s, delayError, disposable, this);
    }

}
