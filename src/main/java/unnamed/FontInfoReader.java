/*
 * Reads one JSON object into a Font, taking ascent, fName, fFamily and fStyle and skipping every
 * other key along with its nested value.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.model.Font;

import java.io.IOException;

class FontInfoReader {
  private FontInfoReader() {}

  static Font readFontInfo(JsonReader reader) throws IOException {
    reader.beginObject();
    String fontName = null;
    String style = null;
    String family = null;
    // Missing keys leave ascent at 0 and the three strings null.
    float ascent = 0f;

    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "ascent":
          ascent = (float) reader.nextDouble();
          break;
        case "fName":
          fontName = reader.nextString();
          break;
        case "fFamily":
          family = reader.nextString();
          break;
        case "fStyle":
          style = reader.nextString();
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    // The constructor takes family first, then name, style and ascent, which is not the order the
    // keys were read in.
    return new Font(family, fontName, style, ascent);
  }
}
