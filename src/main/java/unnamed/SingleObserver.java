package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Receives a single value or an error (RxJava's SingleObserver under the name this code uses).
 *
 * @param <T> the value type
 */
public interface SingleObserver<T> extends io.reactivex.SingleObserver<T> {

    /**
     * @param d the Disposable of the subscription
     */
    void onSubscribe(@NonNull Disposable d);

    /**
     * @param t the success value
     */
    void onSuccess(@NonNull T t);

    /**
     * @param e the exception encountered
     */
    void onError(@NonNull Throwable e);
}
