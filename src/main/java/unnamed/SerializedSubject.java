/*
 * Wraps a Subject so that its onNext, onError, onComplete and onSubscribe calls reach the wrapped
 * subject one at a time, even when made from several threads. The first caller sets emitting and
 * calls actual directly. Callers arriving meanwhile append a NotificationLite entry to a queue
 * under the same lock, and the emitting thread replays that queue in drainQueue until it finds it
 * empty. State queries and subscriptions go straight to the wrapped subject.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.util.NotificationLite;

import io.reactivex.Observer;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

import io.reactivex.subjects.Subject;

final class SerializedSubject<T> extends Subject<T> implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {
    final Subject<T> actual;
    /**
     * Guarded by this; true while one thread owns delivery to actual.
     */
    boolean emitting;

    /**
     * Volatile so the unlocked fast-path checks see a terminal signal; it is checked again under
     * the lock.
     */
    volatile boolean done;

    /**
     * Created lazily with room for 4 entries per segment, and cleared each time drainQueue takes
     * it.
     */
    AppendOnlyLinkedArrayList<Object> queue;

    SerializedSubject(Subject<T> actual) {
        this.actual = actual;
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        actual.subscribe(t);
    }

    @Override
    @Nullable2
    public Throwable getThrowable() {
        return actual.getThrowable();
    }

    @Override
    public boolean hasComplete() {
        return actual.hasComplete();
    }

    @Override
    public boolean hasThrowable() {
        return actual.hasThrowable();
    }

    @Override
    public boolean hasObservers() {
        return actual.hasObservers();
    }

    /**
     * Takes the whole queue under the lock and replays it outside the lock, so new entries can
     * arrive during replay; it releases emitting only after finding no queue, so no queued signal
     * is left undelivered.
     */
    void drainQueue() {
        AppendOnlyLinkedArrayList<Object> q;
        for (;;) {
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // forEachWhile stops when test returns true, which acceptFull does after delivering a
            // complete or an error.
            q.forEachWhile(this);
        }
    }


    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            // No drain follows, since nothing is delivered after a terminal signal.
            emitting = true;
        }

        actual.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        // After a terminal signal, errors go to RxJavaPlugins.onError and never reach actual.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;

                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<Object>(4);
                        queue = q;
                    }
                    // setFirst writes the error into the first slot, so the drain delivers it
                    // before other queued entries and stops there.
                    q.setFirst(NotificationLite.error(t));
                    return;
                }

                reportError = false;
                emitting = true;
            }
        }

        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        actual.onError(t);
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        actual.onNext(t);

        // Delivers anything that other threads queued while actual.onNext ran.
        drainQueue();
    }

    @Override
    public void onSubscribe(Disposable s) {
        if (done) {
            s.dispose();
        } else {
            boolean cancel;
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        AppendOnlyLinkedArrayList<Object> q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<Object>(4);
                            queue = q;
                        }
                        q.add(NotificationLite.disposable(s));
                        return;
                    }

                    cancel = false;
                    emitting = true;
                }
            }

            if (cancel) {
                s.dispose();
            } else {
                actual.onSubscribe(s);

                drainQueue();
            }
        }
    }

    @Override
    public boolean test(Object o) {
        // Returns true for a terminal notification, which ends the replay.
        return NotificationLite.acceptFull(o, actual);
    }
}
