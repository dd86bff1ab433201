/*
 * Holds one public array of four styleable attribute resource ids, StyleableIds.attrs.
 */
package unnamed;

/**
 * Styleable attribute resource identifiers.
 */
public final class ResourceIds {
  public static final class StyleableIds {
    public StyleableIds() {
    }

    public static final int[] attrs = new int[]{
            2130771968,
            2130771969,
            2130771970,
            2130771971
    };
  }
}
