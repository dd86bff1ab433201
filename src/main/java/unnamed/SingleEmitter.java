package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Emitter that signals a value, an error or completion and allows associating
 * a resource with it.
 *
 * @param <T> the value type to emit
 */
public interface SingleEmitter<T> {

    /**
     * Signal a success value.
     *
     * @param value the value, not null
     */
    void onSuccess(@NonNull T value);

    /**
     * Signal a Throwable exception.
     *
     * @param error the Throwable instance, not null
     */
    void onError(@NonNull Throwable error);

    /**
     * Signal completion.
     */
    void onComplete();

    /**
     * Sets a Disposable on this emitter.
     *
     * @param s the disposable, null is allowed
     * @see #setCancellable(CancelCallback)
     */
    void setDisposable(@Nullable Disposable s);

    /**
     * Sets a Cancellable on this emitter.
     *
     * @param c the cancellable resource, null is allowed
     * @see #setDisposable(Disposable)
     */
    void setCancellable(@Nullable io.reactivex.functions.Cancellable c);

    /**
     * Returns true if the downstream disposed the sequence.
     *
     * @return true if the downstream disposed the sequence
     */
    boolean isDisposed();

    /**
     * Tries to emit an {@code onError} with the given {@link Throwable}.
     *
     * @param t the Throwable instance, not null
     * @return true if successful
     */
    boolean tryOnError(@NonNull Throwable t);
}
