package unnamed;

import androidx.annotation.NonNull;

import org.reactivestreams.Subscription;

/**
 * Observer2 that redeclares onSubscribe.
 *
 * @param <T> the value type
 */
public interface SubscribingObserver<T> extends Observer2<T> {

    /**
     * Redeclared from Observer2 to carry the NonNull annotation on the parameter.
     */
    @Override
    void onSubscribe(@NonNull Subscription subscription);
}
