/*
 * Static entry point that builds a DeferredObservable of data changes for an Android Adapter; it
 * rejects a null adapter before creating the observable.
 */
package unnamed;

import android.widget.Adapter;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

public final class RxAdapter {
  /**
   * Throwing here also blocks creation through reflection.
   */
  private RxAdapter() {
    throw new AssertionError("No instances.");
  }

  /**
   * Create an observable of data changes for {@code adapter}.
   */
  @CheckResult
  @NonNull
  public static <T extends Adapter> DeferredObservable<T> observeAdapter(@NonNull T adapter) {
    ObserverValidator.checkNotNull(adapter, "adapter == null");
    return new AdapterChangeObservable<>(adapter);
  }
}
