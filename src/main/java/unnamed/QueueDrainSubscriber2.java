/*
 * Provides a base for subscribers that take values of type U and deliver values of type V
 * downstream, with emission serialized through the wip and requested counters it inherits. An
 * uncontended caller that wins wip emits directly through accept. A contended caller queues its
 * value, and whoever raises wip from zero runs QueueDrainHelper.drainMaxLoop. Subclasses override
 * accept to deliver; the default returns false, so nothing is counted as produced.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.internal.fuseable.SimplePlainQueue;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.internal.util.QueueDrain;
import io.reactivex.internal.util.QueueDrainHelper;

import org.reactivestreams.Subscriber;

public abstract class QueueDrainSubscriber2<T, U, V> extends BaseSubscription implements SubscribingObserver<T>, QueueDrain<U, V>  {
    protected final Subscriber<? super V> actual;
    protected final SimplePlainQueue<U> queue;
    protected volatile boolean cancelled;
    protected volatile boolean done;
    protected Throwable error;

    public QueueDrainSubscriber2(Subscriber<? super V> actual, SimplePlainQueue<U> queue) {
        this.actual = actual;
        this.queue = queue;
    }

    @Override
    public final int leave(int m) {
        return wip.addAndGet(m);
    }

    @Override
    public final boolean enter() {
        return wip.getAndIncrement() == 0;
    }

    @Override
    public final boolean cancelled() {
        return cancelled;
    }

    @Override
    public final boolean done() {
        return done;
    }

    @Override
    public final long produced(long n) {
        return requested.addAndGet(-n);
    }

    @Override
    public final Throwable error() {
        return error;
    }

    @Override
    public boolean accept(Subscriber<? super V> a, U v) {
        return false;
    }

    public final boolean tryAcquire() {
        // Reading first avoids a compare-and-set when another thread is already emitting.
        return (wip.get() == 0) && wip.compareAndSet(0, 1);
    }

    protected final void emit(U v, boolean delayError, Disposable dispose) {
        // make sure we are not emitting concurrently
        final Subscriber<? super V> s = actual;
        final SimplePlainQueue<U> q = queue;

        if (tryAcquire()) {
            long r = requested.get();
            // With no outstanding requests the value cannot be delivered, so the resource is
            // disposed and a MissingBackpressureException is signalled instead.
            if (r == 0) {
                dispose.dispose();
                s.onError(new MissingBackpressureException("Could not emit buffer due to lack of requests"));
                return;
            }
            if (accept(s, v)) {
                // A request of Long.MAX_VALUE means unbounded, so it is never decremented.
                if (r != Long.MAX_VALUE) {
                    produced(1);
                }
            }
            // Zero means no other value arrived while emitting; otherwise execution falls through
            // to drain the queue.
            if (leave(-1) == 0) {
                return;
            }
        } else {
            q.offer(v);
            if (!enter()) {
                return;
            }
        }
        QueueDrainHelper.drainMaxLoop(q, s, delayError, dispose, this);
    }

    /**
     * Differs from emit in two ways: done is set before the error, and an uncontended caller still
     * queues v when the queue is not empty. For example, with [a] queued and b arriving, the queue
     * becomes [a, b] and both drain in order.
     */
    protected final void drainLoop(U v, boolean delayError, Disposable dispose) {
        // make sure we are not emitting concurrently
        final Subscriber<? super V> s = actual;
        final SimplePlainQueue<U> q = queue;

        if (tryAcquire()) {
            long r = requested.get();
            if (r == 0) {
                done = true;
                dispose.dispose();
                s.onError(new MissingBackpressureException("Could not emit buffer due to lack of requests"));
                return;
            }
            if (q.isEmpty()) {
                if (accept(s, v)) {
                    if (r != Long.MAX_VALUE) {
                        produced(1);
                    }
                }
                if (leave(-1) == 0) {
                    return;
                }
            } else {
                q.offer(v);
            }
        } else {
            q.offer(v);
            if (!enter()) {
                return;
            }
        }

        QueueDrainHelper.drainMaxLoop(q, s, delayError, dispose, this);
    }

    public final void request(long n) {
        // Non-positive amounts are rejected by SubscriptionHelper.validate. BackpressureHelper.add
        // caps the running total at Long.MAX_VALUE.
        if (SubscriptionHelper.validate(n)) {
            BackpressureHelper.add(requested, n);
        }
    }

    @Override
    public final long requested() {
        return requested.get();
    }
}
