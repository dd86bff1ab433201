package unnamed;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.prism4j.Prism4j;

public class SpannedTextFormatter implements TextFormatter2 {
  private final Prism4j styles;
  private final TextStyleCallback spanFactory;
  private final String fallbackKey;

  /**
   * Protected so that subclasses can extend it; other callers use the create factories.
   */
  protected SpannedTextFormatter(@NonNull Prism4j styles, @NonNull TextStyleCallback spanFactory, @Nullable String fallbackKey) {
    this.styles = styles;
    this.spanFactory = spanFactory;
    this.fallbackKey = fallbackKey;
  }

  /**
   * Creates a formatter without a fallback key.
   */
  @NonNull
  public static SpannedTextFormatter create(@NonNull Prism4j styles, @NonNull TextStyleCallback spanFactory) {
    return new SpannedTextFormatter(styles, spanFactory, null);
  }

  /**
   * Creates a formatter that uses the fallback key when no style is found for a source.
   */
  @NonNull
  public static SpannedTextFormatter createWithFallback(@NonNull Prism4j styles, @NonNull TextStyleCallback spanFactory, @Nullable String fallbackKey) {
    return new SpannedTextFormatter(styles, spanFactory, fallbackKey);
  }

  @Override
  @NonNull
  public CharSequence format(@Nullable String source, @NonNull String value) {
    // Without a source, the value is returned with no spans.
    if (source == null) {
      return plainText(value);
    }
    return resolveText(source, value);
  }

  @NonNull
  protected CharSequence plainText(@NonNull String value) {
    return value;
  }

  @NonNull
  protected CharSequence styleText(@NonNull String source, @NonNull Prism4j.Grammar style, @NonNull String value) {
    final SpannableStringBuilder builder = new SpannableStringBuilder();

    // Each call builds a fresh builder, so results share no spans.
    final MarkdownSpanVisitor spanCreationVisitor = new MarkdownSpanVisitor(source, spanFactory, builder);
    spanCreationVisitor.visit(styles.tokenize(value, style));

    return builder;
  }

  @Nullable
  protected String getFallbackKey() {
    return fallbackKey;
  }

  @NonNull
  protected Prism4j getStyles() {
    return styles;
  }

  /**
   * Styles the value with the style of the source key, or of the fallback key
   * when the source has none; returns the value unchanged if neither has a style.
   */
  @NonNull
  protected CharSequence resolveText(@NonNull String source, @NonNull String value) {
    String index = source;
    Prism4j.Grammar style = styles.grammar(index);

    // The fallback is tried only when the source has no style, and an empty fallback key counts as
    // none.
    if (style == null && !TextUtils.isEmpty(fallbackKey)) {
      index = fallbackKey;
      style = styles.grammar(index);
    }

    if (style != null) {
      // index is the key that matched, so the spans are built for the fallback key whenever it was
      // the one used.
      return styleText(index, style, value);
    }

    return value;
  }

  @NonNull
  protected TextStyleCallback getSpanFactory() {
    return spanFactory;
  }

}
