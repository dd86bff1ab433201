/*
 * Adapts a Boolean stream to a FloatingActionButton: the returned RxJava Consumer shows the button
 * on true and hides it on false, and the class refuses instantiation.
 */
package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.functions.Consumer;

public final class FabVisibilityConsumers {
  private FabVisibilityConsumers() {
    throw new AssertionError("No instances.");
  }

  @CheckResult @NonNull
  public static Consumer<? super Boolean> visibilityConsumer(@NonNull final FloatingActionButton fab) {
    // Fails when the consumer is created rather than on its first emission.
    Preconditions.checkNotNull(fab, "view == null");
    return new Consumer<Boolean>() {
      @Override public void accept(Boolean visible) throws Exception {
        // Unboxing means a null emission throws.
        if (visible) {
          fab.show();
        } else {
          fab.hide();
        }
      }
    };
  }
}
