package unnamed;

/**
 * Provides an asynchronous method for continuing the execution of a task.
 */
public interface TaskContinuation<TResult, TContinuationResult> {

    /**
     * Receives the prior result and returns the task to continue with. It may throw any exception.
     */
    Task<TContinuationResult> then(TResult result) throws Exception;
}
