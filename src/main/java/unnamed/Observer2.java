/*
 * Declares the four subscriber callbacks: subscription, each item, error and completion.
 */
package unnamed;

import org.reactivestreams.Subscription;

public interface Observer2<T> {
    void onComplete();

    void onError(Throwable error);

    void onNext(T t);

    void onSubscribe(Subscription subscription);
}
