package unnamed;

import android.os.Bundle;

public final class SavedState {

  /**
   * Public mutable fields. Extras stays null until a caller sets it.
   */
  public int version;
  public Bundle extras;

  /**
   * Creates a state with version 1 and no extras.
   */
  public SavedState() {
    this.version = 1;
    this.extras = null;
  }
}
