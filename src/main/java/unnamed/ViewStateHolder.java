/*
 * Library-scoped contract: take a boolean state change and expose the current non-null state typed
 * as a BorderedWidget subtype.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ViewStateHolder<T extends BorderedWidget> {

  boolean onStateChanged(boolean newState);

  /**
   * @return The current state
   */
  @NonNull
  T getState();
}
