package unnamed;

/**
 * Hears that a task succeeded, with its result.
 */
public interface SuccessListener<TResult> {

    void onSuccess(TResult result);
}
