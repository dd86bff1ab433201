package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Hands the values of an observable source, created by the caller's subscribe code, to its
 * observer, and tells whether that observer has gone away.
 */
public interface ResultEmitter<T> {

    void onNext(T value);

    void onError(Throwable error);

    void onComplete();

    void setDisposable(Disposable disposable);

    void setCancellable(CancelCallback cancellable);

    boolean isDisposed();

    boolean tryOnError(Throwable error);
}
