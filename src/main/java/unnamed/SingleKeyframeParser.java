package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.value.Keyframe;

import android.graphics.PointF;
import android.util.JsonReader;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import java.io.IOException;

/**
 * Reads one keyframe of an animated property.
 */
final class SingleKeyframeParser {

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private SingleKeyframeParser() {
    }

    /**
     * An animated keyframe is an object with its start frame "t", start and end values "s" and
     * "e", easing control points "o" and "i", hold flag "h" and path tangents "to" and "ti". A
     * value that is not animated is read as one static keyframe.
     */
    static <T> Keyframe<T> parse(JsonReader reader, LottieComposition composition, float scale,
                             JsonValueParser<T> valueParser, boolean animated) throws IOException {
        if (!animated) {
            return new Keyframe<>(valueParser.parse(reader, scale));
        }
        float startFrame = 0f;
        T startValue = null;
        T endValue = null;
        PointF cp1 = null;
        PointF cp2 = null;
        PointF pathCp1 = null;
        PointF pathCp2 = null;
        boolean hold = false;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    startFrame = (float) reader.nextDouble();
                    break;
                case "s":
                    startValue = valueParser.parse(reader, scale);
                    break;
                case "e":
                    endValue = valueParser.parse(reader, scale);
                    break;
                case "o":
                    cp1 = JsonUtils.jsonToPoint(reader, 1f);
                    break;
                case "i":
                    cp2 = JsonUtils.jsonToPoint(reader, 1f);
                    break;
                case "h":
                    hold = reader.nextInt() == 1;
                    break;
                case "to":
                    pathCp1 = JsonUtils.jsonToPoint(reader, scale);
                    break;
                case "ti":
                    pathCp2 = JsonUtils.jsonToPoint(reader, scale);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        Interpolator interpolator;
        if (hold) {
            // A hold keyframe keeps its start value until the next keyframe.
            endValue = startValue;
            interpolator = LINEAR_INTERPOLATOR;
        } else if (cp1 != null && cp2 != null) {
            // Easing is a cubic bezier from (0,0) to (1,1); its x coordinates must stay in 0..1.
            interpolator = PathInterpolatorCompat.create(
                    Math.max(0f, Math.min(1f, cp1.x)), cp1.y,
                    Math.max(0f, Math.min(1f, cp2.x)), cp2.y);
        } else {
            interpolator = LINEAR_INTERPOLATOR;
        }

        Keyframe<T> keyframe = new Keyframe<>(composition, startValue, endValue, interpolator, startFrame, null);
        keyframe.pathCp1 = pathCp1;
        keyframe.pathCp2 = pathCp2;
        return keyframe;
    }
}
