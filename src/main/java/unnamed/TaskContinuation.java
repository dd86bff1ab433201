package unnamed;

/**
 * Provides an asynchronous method for continuing the execution of a task.
 */
public interface TaskContinuation<TResult, TContinuationResult> {

    /**
     * Receives the finished prior task and returns the result to continue with. It may throw any
     * exception.
     */
    TContinuationResult then(Task<TResult> task) throws Exception;
}
