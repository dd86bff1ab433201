/*
 * Immutable holder for one glyph of a font: its vector shape groups together with size, advance
 * width, style and family. The hash combines only the character, family and style, through a
 * static helper that callers can use to build the same key without an instance.
 */
package unnamed;

import com.airbnb.lottie.model.content.ShapeGroup;

import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FontCharacter  {

  private final List<ShapeGroup> shapes;
  private final double size;
  private final char character;
  private final double width;
  private final String style;
  private final String fontFamily;

  public FontCharacter(
      List<ShapeGroup> shapes,
      char character,
      double size,
      double width,
      String style,
      String fontFamily) {
    this.shapes = shapes;
    this.character = character;
    this.size = size;
    this.width = width;
    this.style = style;
    this.fontFamily = fontFamily;
  }

  public List<ShapeGroup> getShapes() {
    return shapes;
  }

  double getSize() {
    return size;
  }

  String getStyle() {
    return style;
  }

  public double getWidth() {
    return width;
  }

  @Override
  public int hashCode() {
    return FontCharacter.hashFor(character, fontFamily, style);
  }

  /**
   * Uses the usual 31-multiplier combination, starting from the character's code, so 'A' starts at
   * 65. A null fontFamily or style throws NullPointerException.
   */
  public static int hashFor(char c, String fontFamily, String style) {
    int result = c;
    result = 31 * result + fontFamily.hashCode();
    result = 31 * result + style.hashCode();
    return result;
  }
}
