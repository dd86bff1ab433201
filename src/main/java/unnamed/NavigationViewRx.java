package unnamed;

import com.jakewharton.rxbinding2.internal.Preconditions;
import io.reactivex.Observable;
import android.view.MenuItem;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

/**
 * Static factory for an RxJava Observable that emits each menu item selected in a NavigationView;
 * the private constructor throws, so the class cannot be instantiated.
 */
public final class NavigationViewRx {
  private NavigationViewRx() {
    throw new AssertionError("No instances.");
  }

  @CheckResult
  @NonNull
  public static Observable<MenuItem> itemSelections(@NonNull NavigationView view) {
    // A null view fails at the call itself rather than later when the observable is subscribed.
    Preconditions.checkNotNull(view, "view == null");
    return new NavigationItemSelectionObservable(view);
  }
}
