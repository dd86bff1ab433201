/*
 * Bit flags; FLAG_THREE is FLAG_TWO | FLAG_ONE, value 3.
 */
package unnamed;

public class Flags {
  public static final int FLAG_ONE = 1;
  public static final int FLAG_TWO = FLAG_ONE << 1;
  public static final int FLAG_THREE = FLAG_TWO | FLAG_ONE;
}
