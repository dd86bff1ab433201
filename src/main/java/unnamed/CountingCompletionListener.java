package unnamed;

import java.util.concurrent.ExecutionException;

/**
 * Counts the outcomes of a group of tasks and completes the given task once all of them have
 * reported: failed if any failed, cancelled if any was cancelled, else successful.
 */
final class CountingCompletionListener implements SuccessListener<Object>, FailureListener, CancelListener {

    private final Object lock = new Object();
    private final int total;
    private final PendingTask<Void> task;
    private int successCount;
    private int failureCount;
    private int cancelCount;
    private Exception exception;

    CountingCompletionListener(int total, PendingTask<Void> task) {
        this.total = total;
        this.task = task;
    }

    @Override
    public final void onSuccess(Object result) {
        synchronized (lock) {
            successCount++;
            finishIfDone();
        }
    }

    @Override
    public final void onFailure(Exception e) {
        synchronized (lock) {
            failureCount++;
            exception = e;
            finishIfDone();
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (lock) {
            cancelCount++;
            finishIfDone();
        }
    }

    private void finishIfDone() {
        if (successCount + failureCount + cancelCount != total) {
            return;
        }
        if (exception != null) {
            task.setException(new ExecutionException(failureCount + " out of " + total + " underlying tasks failed", exception));
        } else if (cancelCount > 0) {
            task.cancel();
        } else {
            task.setResult(null);
        }
    }
}
