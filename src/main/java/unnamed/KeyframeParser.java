package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class KeyframeParser {

  private KeyframeParser() {
  }

  static <T> List<fo1<T>> parseKeyframes(JsonReader reader, fu1 composition, float scale, g94<T> valueParser) throws IOException {
    List<fo1<T>> keyframes = new ArrayList<>();

    // A string here is an expression, which is not supported. The message goes to the composition
    // and an empty list is returned.
    if (reader.peek() == JsonToken.STRING) {
      composition.a("Lottie doesn't support expressions.");
      return keyframes;
    }

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "k":
          if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            // An array that starts with a number is one static value, so exactly one keyframe is
            // read from inside it.
            if (reader.peek() == JsonToken.NUMBER) {
              // For properties in which the static value is an array of numbers.
              keyframes.add(ho1.b(reader, composition, scale, valueParser, false));
            } else {
              while (reader.hasNext()) {
                keyframes.add(ho1.b(reader, composition, scale, valueParser, true));
              }
            }
            reader.endArray();
          } else {
            keyframes.add(ho1.b(reader, composition, scale, valueParser, false));
          }
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    linkKeyframes(keyframes);

    return keyframes;
  }

  /**
   * Each keyframe's f is set to the next keyframe's e. For example, three keyframes give two
   * links.
   */
  public static void linkKeyframes(List<? extends fo1<?>> keyframes) {
    int size = keyframes.size();
    for (int i = 0; i < size - 1; i++) {
      // Link each keyframe to the next one.
      fo1<?> keyframe = keyframes.get(i);
      fo1<?> nextKeyframe = keyframes.get(i + 1);
      keyframe.f = nextKeyframe.e;
    }
    fo1<?> lastKeyframe = keyframes.get(size - 1);
    // A trailing keyframe with a null b is removed only after linking, so the one before it keeps
    // that e in f.
    if (lastKeyframe.b == null) {
      keyframes.remove(lastKeyframe);
    }
  }
}
