package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class y6 {
    private y6() {
    }

    /**
     * Reads a transform either from its own object or from the keys of an object the caller has
     * already entered. In the second case the caller must close that object. Unknown keys are
     * skipped.
     */
    public static x6 a(JsonReader reader, fu1 composition) throws IOException {
        boolean isObject = false;
        o6 anchor = null;
        z6<PointF, PointF> position = null;
        r6 scale = null;
        l6 rotation = null;
        n6 opacity = null;
        l6 startOpacity = null;
        l6 endOpacity = null;
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            isObject = true;
        }
        if (isObject) {
            reader.beginObject();
        }
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                // "a" is an object; only its "k" value is parsed, and everything else is skipped.
                case "a":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.nextName().equals("k")) {
                            anchor = p6.a(reader, composition);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case "o":
                    opacity = a7.h(reader, composition);
                    break;
                case "p":
                    position = p6.b(reader, composition);
                    break;
                case "s":
                    scale = a7.j(reader, composition);
                    break;
                case "eo":
                    endOpacity = a7.f(reader, composition, false);
                    break;
                case "so":
                    startOpacity = a7.f(reader, composition, false);
                    break;
                // Falls through, so "rz" is reported and then parsed like "r". Whichever key comes
                // last sets the rotation.
                case "rz":
                    composition.a("Lottie doesn't support 3D layers.");
                    // "rz" is still read as the rotation
                case "r":
                    rotation = a7.f(reader, composition, false);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        if (isObject) {
            reader.endObject();
        }
        // A missing anchor, scale or opacity gets a default, with scale defaulting to (1, 1).
        // Position and rotation may stay null.
        if (anchor == null) {
            anchor = new o6();
        }
        if (scale == null) {
            scale = new r6(new mc3(1.0f, 1.0f));
        }
        if (opacity == null) {
            opacity = new n6();
        }
        return new x6(anchor, position, scale, rotation, opacity, startOpacity, endOpacity);
    }
}
