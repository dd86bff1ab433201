package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabVisibilityConsumers {
  private FabVisibilityConsumers() {
    throw new AssertionError("No instances.");
  }

  @CheckResult @NonNull
  public static b20<? super Boolean> visibilityConsumer(@NonNull final FloatingActionButton fab) {
    qr2.b(fab, "view == null");
    return new b20<Boolean>() {
      @Override public void accept(Boolean visible) throws Exception {
        // true shows the button and false hides it. A null Boolean throws on unboxing.
        if (visible) {
          fab.show();
        } else {
          fab.hide();
        }
      }
    };
  }
}
