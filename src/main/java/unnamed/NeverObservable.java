/*
 * A Maybe that gives each subscriber EmptyDisposable.NEVER and never emits a value, completion or
 * error. Subscribers use the shared instance.
 */
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.Maybe;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class NeverObservable extends Maybe<Object> {

  public static final NeverObservable instance = new NeverObservable();

  @Override
  protected void subscribeActual(MaybeObserver<? super Object> observer) {
    observer.onSubscribe(EmptyDisposable.NEVER);
  }
}
