package unnamed;

import java.util.concurrent.Executor;

/**
 * The outcome of a job that finishes later: it ends in success (with a result), failure (with an
 * exception) or cancellation, and tells the listeners added to it.
 */
public interface Task<TResult> {

    boolean isComplete();

    boolean isSuccessful();

    boolean isCanceled();

    TResult getResult();

    Exception getException();

    Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    Task<TResult> addOnSuccessListener(SuccessListener<? super TResult> listener);

    Task<TResult> addOnSuccessListener(Executor executor, SuccessListener<? super TResult> listener);

    Task<TResult> addOnFailureListener(FailureListener listener);

    Task<TResult> addOnFailureListener(Executor executor, FailureListener listener);

    Task<TResult> addOnCanceledListener(Executor executor, CancelListener listener);

    /**
     * Runs the continuation once this task finishes, however it ends; the returned task holds what
     * the continuation returns, or fails with what it throws.
     */
    <TContinuationResult> Task<TContinuationResult> continueWith(
            TaskContinuation<TResult, TContinuationResult> continuation);
}
