package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;

/**
 * Reads one point keyframe, scaled by screen density: an object is an animated keyframe, any other
 * value a static one.
 */
class PointKeyframeParser {

    private PointKeyframeParser() {
    }

    static Keyframe<PointF> parse(JsonReader reader, LottieComposition composition) throws IOException {
        boolean animated = reader.peek() == JsonToken.BEGIN_OBJECT;
        return SingleKeyframeParser.parse(reader, composition, ShapeUtils.getDensity(), PointFParser2.INSTANCE, animated);
    }
}
