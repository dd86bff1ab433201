/*
 * Keeps every field behind one lock, and each of setResult, setException and cancel only flips it
 * from unfinished to complete, so the first call wins. Every listener is wrapped with its executor
 * in a TaskCompleteDispatcher, and each is told exactly once: by notifyListeners when it was
 * queued before completion, or by addListener when the task was already done. The success, failure
 * and cancel listeners are filters over the complete listener. continueWith chains a new
 * PendingTask that completes from the continuation's return value or thrown exception.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task that starts unfinished and is completed once, by setResult, setException or cancel;
 * listeners added before then are told on completion, those added after are told at once.
 */
public class PendingTask<TResult> implements Task<TResult> {

    private final Object lock = new Object();
    /**
     * Listeners queued before completion; notifyListeners empties it so none runs twice.
     */
    private final List<Task2<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // setResult(null) still counts as success, and so does setException(null), since only
            // a non-null exception marks failure.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final void setResult(TResult result) {
        synchronized (lock) {
            // Later calls are ignored silently, so a result can never be replaced after listeners
            // have seen it.
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
        }
        // Runs after leaving the lock, so listener code never runs while the lock is held.
        notifyListeners();
    }

    public final void setException(Exception e) {
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            this.exception = e;
        }
        notifyListeners();
    }

    public final void cancel() {
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            // Cancel leaves exception null, which is why the failure listener must check
            // isCanceled.
            canceled = true;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        List<Task2<TResult>> pending;
        synchronized (lock) {
            // The snapshot is taken and the list cleared under the lock; a listener added
            // afterwards sees complete set and is run by addListener instead.
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Task2<TResult> listener : pending) {
            listener.onComplete(this);
        }
    }

    private Task<TResult> addListener(Task2<TResult> listener) {
        boolean done;
        synchronized (lock) {
            // Deciding under the lock closes the gap where a completion between the check and the
            // add would leave the listener never told.
            done = complete;
            if (!done) {
                listeners.add(listener);
            }
        }
        if (done) {
            listener.onComplete(this);
        }
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return addListener(new TaskCompleteDispatcher<>(executor, listener));
    }

    @Override
    public Task<TResult> addOnSuccessListener(SuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutorProvider.executor(), listener);
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, final SuccessListener<? super TResult> listener) {
        return addOnCompleteListener(executor, new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) {
                    listener.onSuccess(task.getResult());
                }
            }
        });
    }

    @Override
    public Task<TResult> addOnFailureListener(FailureListener listener) {
        return addOnFailureListener(TaskExecutorProvider.executor(), listener);
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, final FailureListener listener) {
        return addOnCompleteListener(executor, new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                // Without the cancel check, a canceled task would reach onFailure with a null
                // exception.
                if (!task.isSuccessful() && !task.isCanceled()) {
                    listener.onFailure(task.getException());
                }
            }
        });
    }

    @Override
    public Task<TResult> addOnCanceledListener(Executor executor, final CancelListener listener) {
        return addOnCompleteListener(executor, new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isCanceled()) {
                    listener.onCanceled();
                }
            }
        });
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final TaskContinuation<TResult, TContinuationResult> continuation) {
        final PendingTask<TContinuationResult> next = new PendingTask<>();
        // The continuation runs for any outcome, including failure and cancel, on the default
        // executor; it must inspect the task itself.
        addOnCompleteListener(TaskExecutorProvider.executor(), new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                try {
                    next.setResult(continuation.then(task));
                } catch (Exception e) {
                    // An exception thrown by then becomes the exception of the chained task rather
                    // than escaping to the listener's thread.
                    next.setException(e);
                }
            }
        });
        return next;
    }
}
