/*
 * Static entry point that gives an RxJava Observable of dismiss events for a Material Snackbar,
 * with each event carried as an Integer.
 */
package unnamed;

import io.reactivex.Observable;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarEvents {
  private SnackbarEvents() {
    throw new AssertionError("No instances.");
  }

  /**
   * Create an observable of dismiss events for {@code view}.
   */
  @CheckResult
  @NonNull
  public static Observable<Integer> dismissEvents(@NonNull Snackbar snackbar) {
    // A null snackbar is rejected here, before any observable exists.
    ObserverValidator.checkNotNull(snackbar, "view == null");
    return new SnackbarDismissObservable(snackbar);
  }
}
