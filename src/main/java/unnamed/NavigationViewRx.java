package unnamed;

import android.view.MenuItem;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

public final class NavigationViewRx {
  /**
   * Holds only static factories, so even a reflective instantiation fails.
   */
  private NavigationViewRx() {
    throw new AssertionError("No instances.");
  }

  @CheckResult
  @NonNull
  public static Observable3<MenuItem> itemSelections(@NonNull NavigationView view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new NavigationItemSelectionObservable(view);
  }
}
