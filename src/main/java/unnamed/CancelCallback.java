package unnamed;

/**
 * A cancellation action an emitter runs once when its subscriber disposes.
 */
public interface CancelCallback {

    void cancel() throws Exception;
}
