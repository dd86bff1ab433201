/*
 * Lowercases text using English locale rules and then trims it, and a null input becomes an empty
 * string.
 */
package unnamed;

import java.util.Locale;

public final class TextNormalizer {

  public static String toLowerSafe(String input) {
    return input == null ? "" : input.toLowerCase(Locale.ENGLISH);
  }

  public static String normalize(String input) {
    return toLowerSafe(input).trim();
  }
}
