package unnamed;

/**
 * The subscribe code of an observable source: it is handed an emitter to push its values,
 * completion or error to the observer.
 */
public interface EmitterSource<T> {

    void subscribe(ResultEmitter<T> emitter) throws Exception;
}
