/*
 * Reads one transform value from Lottie JSON into an AnimatableTransform by sending each
 * recognised key to its keyframe parser and skipping the rest. The reader may be positioned at the
 * opening brace or already inside the object, and braces are consumed only in the first case.
 * Anchor, scale and opacity get default instances when their keys are absent. Position, rotation
 * and the start and end opacities stay null in that case.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

public class AnimatableTransformParser {
    private AnimatableTransformParser() {
    }

    public static AnimatableTransform parse(JsonReader reader, LottieComposition composition) throws IOException {
        // Recorded once before the loop so the matching endObject runs only when this method also
        // ran beginObject. Otherwise the caller owns the enclosing braces.
        boolean isObject = false;
        AnimatableAnchorValue anchor = null;
        AnimatablePointValue<PointF, PointF> position = null;
        AnimatableScaleValue scale = null;
        AnimatableFloatValue rotation = null;
        IntegerRangeSource opacity = null;
        AnimatableFloatValue startOpacity = null;
        AnimatableFloatValue endOpacity = null;
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            isObject = true;
        }
        if (isObject) {
            reader.beginObject();
        }
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "a":
                    // The "a" value is an object of its own. Only its "k" member becomes the
                    // anchor, and any sibling is skipped. Closing it here leaves the outer loop at
                    // the next transform key.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.nextName().equals("k")) {
                            anchor = PointFParser.parseKeyframes(reader, composition);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case "o":
                    // Opacity is read by the shape-animation parser into an IntegerRangeSource,
                    // not a float value like the start and end opacities below.
                    opacity = KeyframeParsers.parseShapeAnimation(reader, composition);
                    break;
                case "p":
                    // The parsed point is cast to the PointF-to-PointF form that
                    // AnimatableTransform takes for its position.
                    position = (AnimatablePointValue<PointF, PointF>) PointFParser.parsePoint(reader, composition);
                    break;
                case "s":
                    scale = KeyframeParsers.parseScaleAnimation(reader, composition);
                    break;
                case "eo":
                    endOpacity = KeyframeParsers.parseScaledPointAnimation(reader, composition, false);
                    break;
                case "so":
                    startOpacity = KeyframeParsers.parseScaledPointAnimation(reader, composition, false);
                    break;
                case "rz":
                    // The warning is added to the composition each time an "rz" key appears, and
                    // the missing break lets control fall into the "r" case.
                    composition.addWarning("Lottie doesn't support 3D layers.");
                    // "rz" is still read as the rotation
                case "r":
                    rotation = KeyframeParsers.parseScaledPointAnimation(reader, composition, false);
                    break;
                default:
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the next nextName call lands on a key.
                    reader.skipValue();
                    break;
            }
        }
        if (isObject) {
            reader.endObject();
        }
        // Anchor, scale and opacity are replaced with empty instances when missing so the
        // transform always holds them. A later key with the same name overwrites an earlier one.
        if (anchor == null) {
            anchor = new AnimatableAnchorValue();
        }
        if (scale == null) {
            scale = new AnimatableScaleValue();
        }
        if (opacity == null) {
            opacity = new IntegerRangeSource();
        }
        return new AnimatableTransform(anchor, position, scale, rotation, opacity, startOpacity, endOpacity);
    }
}
