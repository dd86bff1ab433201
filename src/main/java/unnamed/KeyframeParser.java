package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.value.Keyframe;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class KeyframeParser {

  private KeyframeParser() {
  }

  static <T> List<Keyframe<T>> parseKeyframes(JsonReader reader, LottieComposition composition, float scale, JsonValueParser<T> valueParser) throws IOException {
    List<Keyframe<T>> keyframes = new ArrayList<>();

    // A string here is an expression, which is not supported. The message goes to the composition
    // and an empty list is returned.
    if (reader.peek() == JsonToken.STRING) {
      composition.addWarning("Lottie doesn't support expressions.");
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
              keyframes.add(SingleKeyframeParser.parse(reader, composition, scale, valueParser, false));
            } else {
              while (reader.hasNext()) {
                keyframes.add(SingleKeyframeParser.parse(reader, composition, scale, valueParser, true));
              }
            }
            reader.endArray();
          } else {
            keyframes.add(SingleKeyframeParser.parse(reader, composition, scale, valueParser, false));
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
   * Each keyframe's endFrame is set to the next keyframe's startFrame. For example, three
   * keyframes give two links.
   */
  public static void linkKeyframes(List<? extends Keyframe<?>> keyframes) {
    int size = keyframes.size();
    for (int i = 0; i < size - 1; i++) {
      // Link each keyframe to the next one.
      Keyframe<?> keyframe = keyframes.get(i);
      Keyframe<?> nextKeyframe = keyframes.get(i + 1);
      keyframe.endFrame = nextKeyframe.startFrame;
    }
    Keyframe<?> lastKeyframe = keyframes.get(size - 1);
    // A trailing keyframe with a null startValue is removed only after linking, so the one before
    // it keeps that startFrame as its endFrame.
    if (lastKeyframe.startValue == null) {
      keyframes.remove(lastKeyframe);
    }
  }
}
