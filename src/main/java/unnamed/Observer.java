/*
 * Receives a stream's subscription handle, each item, and its terminal error or completion signal.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface Observer<T> {
    void onError(@NonNull2 Throwable error);

    void onNext(@NonNull2 T t);

    void onSubscribe(@NonNull2 Disposable disposable);

    void onComplete();
}
