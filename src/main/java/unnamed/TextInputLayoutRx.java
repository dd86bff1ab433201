package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.functions.Consumer;

/**
 * Static factory methods for creating {@linkplain Consumer consumers} for {@link TextInputLayout}
 * instances.
 */
public final class TextInputLayoutRx {
  /**
   * An action which can toggle a text input layout display character count.
   *
   * @see TextInputLayout#setCounterEnabled(boolean)
   */
  @Deprecated
  @CheckResult @NonNull
  public static Consumer<? super Boolean> counterEnabled(@NonNull final TextInputLayout view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<Boolean>() {
      @Override public void accept(Boolean enabled) {
        // Unboxing: a null Boolean throws NullPointerException.
        view.setCounterEnabled(enabled);
      }
    };
  }

  /**
   * An action which sets the maximum text input length of a text input layout.
   *
   * @see TextInputLayout#setCounterMaxLength(int)
   */
  @Deprecated
  @CheckResult @NonNull
  public static Consumer<? super Integer> counterMaxLength(@NonNull final TextInputLayout view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<Integer>() {
      @Override public void accept(Integer maxEms) {
        // Despite the parameter name, the value is the counter's maximum length. A null Integer
        // throws on unboxing.
        view.setCounterMaxLength(maxEms);
      }
    };
  }

  /**
   * An action which sets the error text of a text input layout.
   *
   * @see TextInputLayout#setError(CharSequence)
   */
  @Deprecated
  @CheckResult @NonNull
  public static Consumer<? super CharSequence> errorText(@NonNull final TextInputLayout view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<CharSequence>() {
      @Override public void accept(CharSequence errorText) {
        view.setError(errorText);
      }
    };
  }

  /**
   * An action which sets the error text of a text input layout.
   *
   * @see TextInputLayout#setError(CharSequence)
   */
  @Deprecated
  @CheckResult @NonNull
  public static Consumer<? super Integer> errorResource(@NonNull final TextInputLayout view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<Integer>() {
      @Override public void accept(Integer resId) {
        // The text is looked up through the view's resources on each accept. An unknown id throws
        // Resources.NotFoundException.
        view.setError(view.getContext().getResources().getText(resId));
      }
    };
  }

  /**
   * An action which sets the hint text of a text input layout.
   *
   * @see TextInputLayout#setHint(CharSequence)
   */
  @Deprecated
  @CheckResult @NonNull
  public static Consumer<? super CharSequence> hintText(@NonNull final TextInputLayout view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<CharSequence>() {
      @Override public void accept(CharSequence hint) {
        view.setHint(hint);
      }
    };
  }

  /**
   * An action which sets the hint text of a text input layout.
   *
   * @see TextInputLayout#setHint(CharSequence)
   */
  @Deprecated
  @CheckResult @NonNull
  public static Consumer<? super Integer> hintResource(@NonNull final TextInputLayout view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new Consumer<Integer>() {
      @Override public void accept(Integer resId) {
        // The text is looked up through the view's resources on each accept. An unknown id throws
        // Resources.NotFoundException.
        view.setHint(view.getContext().getResources().getText(resId));
      }
    };
  }

  /**
   * Throws even through reflection, so the class only holds static factories.
   */
  private TextInputLayoutRx() {
    throw new AssertionError("No instances.");
  }
}
