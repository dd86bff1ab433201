package unnamed;

import java.util.concurrent.Executor;

/**
 * Delivers task completion to a listener on the given executor.
 */
public final class TaskCompleteDispatcher<TResult> implements Task2<TResult> {
    /**Object lock*/
    private final Object lock = new Object();
    /**OnCompleteListener*/
    private OnCompleteListener<TResult> listener;
    /**The executor in the class*/
    Executor executor;

    /**
     * TaskCompleteDispatcher constructor.
     * @param executor
     * @param listener
     */
    TaskCompleteDispatcher(Executor executor, OnCompleteListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        // run checks the listener under this same lock, so a callback already running finishes
        // before cancel returns. No callback starts afterwards.
        synchronized(this.lock) {
            this.listener = null;
        }
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // Every completion is posted to the executor. The listener runs while the lock is held, so
        // a slow listener also delays cancel.
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized(TaskCompleteDispatcher.this.lock) {
                    if (TaskCompleteDispatcher.this.listener != null) {
                        TaskCompleteDispatcher.this.listener.onComplete(task);
                    }

                }
            }
        });
    }
}
