package unnamed;

import io.reactivex.Observable;
import android.widget.AutoCompleteTextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

/**
 * Static factory methods for creating {@linkplain Consumer consumers} for {@link AutoCompleteTextView}
 * instances.
 */
public final class AutoCompleteTextViewRx {
  /**
   * An action which sets the completion hint of {@code view}.
   */
  @CheckResult @NonNull
  public static Consumer<? super CharSequence> completionHint(@NonNull final AutoCompleteTextView view) {
    // The null check runs when the consumer is created, not when it is used.
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<CharSequence>() {
      @Override public void accept(CharSequence hintText) {
        view.setCompletionHint(hintText);
      }
    };
  }

  /**
   * <em>Warning:</em> The created observable keeps a strong reference to {@code view}. Unsubscribe
   * to free this reference.
   */
  @CheckResult @NonNull
  public static Observable<ItemClickEvent> itemClickEvents(@NonNull AutoCompleteTextView view) {
    ObserverValidator.checkNotNull(view, "view == null");
    // The returned observable holds view until it is disposed.
    return new AutoCompleteItemClickObservable(view);
  }

  /**
   * An action which sets the threshold for triggering the appearance of the AutoCompleteTextView's
   * list of preset options.
   */
  @CheckResult @NonNull
  public static Consumer<? super Integer> threshold(@NonNull final AutoCompleteTextView view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<Integer>() {
      @Override public void accept(Integer threshold) {
        // Unboxing: a null Integer throws NullPointerException.
        view.setThreshold(threshold);
      }
    };
  }

  /**
   * Throws even when called through reflection, so the class only holds static factories.
   */
  private AutoCompleteTextViewRx() {
    throw new AssertionError("No instances.");
  }
}
