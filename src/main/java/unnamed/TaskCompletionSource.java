package unnamed;

/**
 * Owns a task and completes it from outside: with a result or with an exception.
 */
public class TaskCompletionSource<TResult> {

    private final PendingTask<TResult> task = new PendingTask<>();

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }

    public Task<TResult> getTask() {
        return task;
    }
}
