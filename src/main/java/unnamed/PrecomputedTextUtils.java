package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class PrecomputedTextUtils {
  /**
   * Returns a Builder to create a new PrecomputedText.Params object.
   *
   * @param paint paint used to measure the text
   * @return a new Builder instance
   */
  public static PrecomputedText.Params.Builder createParamsBuilder(final TextPaint paint) {
    // PrecomputedText.Params.Builder exists only from API level 28, so callers need that level.
    return new PrecomputedText.Params.Builder(paint);
  }
}
