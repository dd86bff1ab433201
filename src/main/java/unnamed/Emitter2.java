package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Abstraction over a RxJava event emitter.
 */
public  interface Emitter2 {

    /**
     * Tries to signal an exception.
     *
     * @param t the exception instance to signal, not null
     */
    boolean tryOnError(@NonNull Throwable t);


    /**
     * Sets a Disposable on this emitter.
     *
     * @param d the disposable, null is allowed
     */
    void setDisposable(@Nullable Disposable d);

    /**
     * Sets a Cancellable on this emitter.
     *
     * @param c the cancellable resource, null is allowed
     */
    void setCancellable(@Nullable CancelCallback c);

    /**
     * @return whether this emitter is disposed
     */
    boolean isDisposed();

    /**
     * Signal an exception.
     *
     * @param t the exception instance to signal, not null
     */
    void  onError(@NonNull Throwable t);

    /**
     * Signals normal termination, the counterpart of onError.
     */
    void  onComplete();

}
