/*
 * Reads point values from Lottie JSON into animatable objects. parseKeyframes reads either an
 * array of keyframes, which it then links, or a single static point read with the density from
 * ShapeUtils, and wraps the result in an AnimatableAnchorValue. parsePoint reads an object whose k
 * key holds such a value, or whose x and y keys hold separate float animations, and prefers k when
 * present.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.value.Keyframe;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PointFParser {

  private PointFParser(){}

  public static AnimatableAnchorValue parseKeyframes(JsonReader reader, LottieComposition composition) throws IOException {
    List<Keyframe<PointF>> keys = new ArrayList<>();
    if(reader.peek() == JsonToken.BEGIN_ARRAY){
      reader.beginArray();
      while (reader.hasNext()){
        // Each array element is parsed as one keyframe, in order.
        keys.add(PointKeyframeParser.parse(reader, composition));
      }
      reader.endArray();
      KeyframeParser.linkKeyframes(keys);
    } else {
      keys.add(new Keyframe<>(JsonUtils.jsonToPoint(reader, ShapeUtils.getDensity())));
    }
    return new AnimatableAnchorValue(keys);
  }

  static AnimatableValue<PointF,PointF> parsePoint(JsonReader reader, LottieComposition composition) throws IOException {
    AnimatableFloatValue x = null;
    AnimatableFloatValue y = null;
    AnimatableAnchorValue animation = null;
    boolean hasAnimation = false;

    reader.beginObject();
    while (reader.peek() != JsonToken.END_OBJECT){
      switch (reader.nextName()) {
        case "k":
          animation = parseKeyframes(reader, composition);
          break;
        case "x":
          // a string value is an expression, which is skipped
          if(reader.peek() == JsonToken.STRING){
            hasAnimation = true;
            reader.skipValue();
          } else {
            x = KeyframeParsers.parsePointAnimation(reader, composition);
          }
          break;
        case "y":
          // a string value is an expression, which is skipped
          if(reader.peek() == JsonToken.STRING){
            hasAnimation = true;
            reader.skipValue();
          } else {
            y = KeyframeParsers.parsePointAnimation(reader, composition);
          }
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    // A warning is recorded instead of failing, and an x or y given as an expression stays null.
    if(hasAnimation){
      composition.addWarning("Lottie doesn't support expressions.");
    }

    // k wins over x and y. For example, an object with k, x and y returns the k animation and
    // discards the parsed x and y.
    if(animation != null){
      return animation;
    }
    return new SplitDimensionPointValue(x, y);
  }

}
