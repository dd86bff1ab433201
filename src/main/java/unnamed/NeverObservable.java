package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class NeverObservable extends AbstractObservable<Object> {

  public static final NeverObservable instance = new NeverObservable();

  @Override
  protected void subscribeActual(ResultObserver<? super Object> observer) {
    // Only the subscription is signalled. No item, error or completion ever follows.
    observer.onSubscribe(EmptyDisposable.NEVER);
  }
}
