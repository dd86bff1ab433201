package unnamed;

/**
 * Hears that a task finished, whatever its outcome.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
