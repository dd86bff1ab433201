package unnamed;

/**
 * Base of the view listeners that are also the subscription handed to the observer: disposing it
 * detaches the listener on the main thread (DisposableObserver under the name those listeners
 * use).
 */
public abstract class ListenerDisposable extends DisposableObserver {
}
