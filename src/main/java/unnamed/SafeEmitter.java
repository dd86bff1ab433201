/*
 * RxJava Emitter that also accepts a Disposable or CancelCallback, reports cancellation and the
 * requested count, attempts errors with a boolean result and offers a serialized form.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface SafeEmitter<T> extends io.reactivex.Emitter<T> {
  void setDisposable(@Nullable2 Disposable disposable);
  
  void setCancellable(@Nullable2 CancelCallback cancellable);
  
  boolean isCancelled();
  
  long requested();
  
  boolean tryOnError(@NonNull2 Throwable throwable);
  
  @NonNull2
  SafeEmitter<T> serialize();
}
