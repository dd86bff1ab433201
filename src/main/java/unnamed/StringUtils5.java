package unnamed;

public class StringUtils5 {

  /** Returns the index of the nth occurrence of the character, counting from the end, or -1. */
  public static int lastIndexOfNth(String str,
                             char ch,
                             int nth) {

    // If nth is 0 or less, the last occurrence is returned. E.g. "a/b/c" with '/' and 2 gives 1.
    // With no match the loop ends at -1. str must be non-null.
    int count = nth;
    int n = str.length() - 1;
    while (n >= 0) {
      if (str.charAt(n) == ch) {
        count--;
        if (count <= 0) {
          return n;
         }
       }
      n--;
    }
    return n;
  }

  /** Returns a new string of the same length as str made only of the given character. */
  public static String repeatChar(String str,
                                  char ch) {

    if (str == null || str.length() <= 0) return "";
    int len = str.length();
    char[] chs = new char[len];
    for (int n=0; n < len; n++) {
      // E.g. "abc" with '*' gives "***".
      chs[n] = ch;
    }
    return new String(chs);
  }

  /**
   * Unlike String.replace this replaces *characters* not *tokens* (i.e. substrings).
   */
  public static String translateChars(String source,
                                       String sources,
                                       String targets) {
    // Returns source unchanged if it is empty. Otherwise sources and targets must be non-null.
    if (source == null || source.length() <= 0
        || sources.length() <= 0 || targets.length() <= 0) {

      return source;
    }

    char[] chars = source.toCharArray();
    char[] newchars = new char[source.length()];
    char last = targets.charAt(targets.length()-1);
    for (int n=0; n < chars.length; n++) {
      char ch = chars[n];
      // A character listed twice in sources maps by its last position. Positions past the end of
      // targets map to targets' last character, e.g. ("abc", "abc", "x") gives "xxx".
      int index = sources.lastIndexOf(ch);
      if (index < 0) {
        newchars[n] = ch;
      }
      else {
        newchars[n] = index >= targets.length() ? last : targets.charAt(index);
      }
    }
    return new String(newchars);
  }

  /** Joins the elements together using a delimiter.
   * This is different to String.join() since elements after the first that are null are skipped.
   */
  public static String join(String delimiter,
                             String... array) {

    if (array == null || array.length <= 0) return "";
    // The first element must be non-null and is always kept. Later nulls are skipped, e.g. (",",
    // "a", null, "b") gives "a,b".
    StringBuilder sb = new StringBuilder(array[0]);
    for (int n=1; n < array.length; n++) {
      if (array[n] != null) {
        sb.append(delimiter);
        sb.append(array[n]);
      }
    }
    return sb.toString();
  }

  public static String elementAt(String[] array, int index) {
    return array != null && array.length > 0
               && index >= 0 && index < array.length
               ? array[index] : "";
  }

  /** Splits a string at the specified character index into two pieces. */
  public static String[] splitAt(String source,
                                 int index) {
    if (source == null) return new String[] { "", "" };
    // Indexes outside 0..length leave the whole string in the first piece, e.g. ("hello", 2) gives
    // {"he", "llo"}.
    if (index < 0 || index > source.length()) return new String[] { source, "" };
    return new String[]{ source.substring(0, index), source.substring(index) };
  }

  /**
   * Splits a string in three pieces by cutting from index to end_index-1.
   */
  public static String[] splitRange(String source,
                                    int index,
                                    int end_index) {

    String[] parts = splitAt(source, index);
    // Both indexes are absolute, e.g. ("abcdef", 1, 3) gives {"a", "bc", "def"}.
    return prependOne(elementAt(parts, 0),
                      splitAt(elementAt(parts, 1), end_index-index));
  }

  /**
   * Recurses splitRange with retained prefix
   */
  public static String[] splitNested(String source,
                                  int outer_index,
                                  int index,
                                  int end_index) {

   String[] outer_parts = splitAt(source, outer_index);
   // All indexes are absolute, e.g. ("abcdef", 1, 2, 4) gives {"a", "b", "cd", "ef"}.
   return prependOne(elementAt(outer_parts, 0),
                     splitRange(elementAt(outer_parts, 1),
                                index-outer_index, end_index-outer_index));
  }

  /**
   * Recursively split into parts.
   */
  public static String[] splitAtAll(String input,
                                    int... indexes) {

    if (input == null) return new String[] { "" };
    if (input.length() <= 1 || indexes.length <= 0) {
      return new String[] { input };
    }
    else if (indexes.length <= 1) {
      return splitAt(input, indexes[0]);
    }
    else {
      int base = indexes[0];
      // Later indexes are rebased onto the remainder, so callers pass absolute positions, e.g.
      // ("abcdef", 2, 4) gives {"ab", "cd", "ef"}. A remainder of one character or less stops
      // splitting.
      int[] full_indexes = new int[indexes.length-1];
      for (int n=0; n < full_indexes.length; n++) {
        full_indexes[n] = indexes[n+1]-base;
      }
      String[] parts = splitAt(input, base);
      return prependOne(elementAt(parts, 0),
                        splitAtAll(elementAt(parts, 1), full_indexes));
    }
  }

  public static String[] appendOne(String[] parts,
                                   String value) {

    return concatArrays(parts, new String[] { value });
  }

  /**
   * Append the first_parts and second_parts together into a new array.
   */
  public static String[] concatArrays(String[] first_parts,
                                      String[] second_parts) {

    // May return an input array itself rather than a copy, so callers must not modify the result.
    if (first_parts.length <= 0) {
      return second_parts.length <= 0 ? new String[0] : second_parts;
    }
    if (second_parts.length <= 0) {
      return first_parts;
    }
    String[] new_array = new String[first_parts.length+second_parts.length];
    System.arraycopy(first_parts, 0, new_array, 0, first_parts.length);
    System.arraycopy(second_parts, 0, new_array, first_parts.length, second_parts.length);
    return new_array;
  }

  /**
   * A split that doesnt rely on a regular expression and just does raw character
   * matches.
   */
  public static String[] splitByChar(String input,
                                     char ch) {

    // Empty pieces are kept, e.g. "a,,b" gives {"a", "", "b"} and "a," gives {"a", ""}. Null gives
    // an empty array, and "" gives {""}.
    if (input == null) return new String[0];
    if (input.length() <= 0) return new String[] { input };
    int my_count = 1;
    for (int n=0; n < input.length(); n++) {
      if (input.charAt(n) == ch) {
        my_count++;
      }
    }
    if (my_count <= 1) {
      return new String[] { input };
    }
    String[] parts = new String[my_count];
    StringBuilder sb = new StringBuilder(input.length());
    int index = 0;
    for (int n=0; n < input.length(); n++) {
      if (index >= parts.length) break;
      char ich = input.charAt(n);
      if (ich == ch) {
        parts[index] = sb.toString();
        sb.setLength(0);
        index++;
      }
      else {
        sb.append(ich);
      }
    }
    parts[index] = sb.toString();
    return parts;
  }

  public static String[] prependOne(String val,
                                    String[] parts) {

    return concatArrays(new String[] { val }, parts);
  }

} // end StringUtils5
