/*
 * Callbacks for one subscription: its Disposable, a success value, an error, or completion.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface ResultObserver<T> {

    void onSubscribe(@NonNull2 Disposable d);

    void onSuccess(@NonNull2 T t);

    void onError(@NonNull2 Throwable e);

    void onComplete();

}
