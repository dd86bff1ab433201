package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * A handle on a running subscription: dispose() cancels it, isDisposed() tells whether it was
 * cancelled. Same contract as RxJava's Disposable, so the served DisposableHelper accepts it.
 */
public interface SubscriptionHandle extends io.reactivex.disposables.Disposable {
}
