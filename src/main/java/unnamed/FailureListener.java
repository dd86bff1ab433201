package unnamed;

/**
 * Hears that a task failed, with the exception it failed with.
 */
public interface FailureListener {

    void onFailure(Exception e);
}
