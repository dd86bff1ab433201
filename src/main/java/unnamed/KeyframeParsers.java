/*
 * Turns a JSON keyframe array into typed animation containers. Each public or package method picks
 * a value parser and a scale, passes them with the reader and composition to
 * KeyframeParser.parseKeyframes, and wraps the resulting list in a container class. The point,
 * text and rotation methods pass ShapeUtils.getDensity() as the scale, with parsePointAnimation
 * doing so through parseScaledPointAnimation. Every other method passes 1f.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;

import com.airbnb.lottie.value.Keyframe;

import android.util.JsonReader;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

public class KeyframeParsers {

    /**
     * The private constructor leaves the class as a holder of static parsing helpers only.
     */
    private KeyframeParsers() {
    }


    /**
     * Reorders the arguments into KeyframeParser's order of reader, composition, scale, parser.
     * The list may be null, and callers hand it to their container constructors as it is.
     */
    @Nullable
    private static <T> List<Keyframe<T>> parseKeyframes(JsonReader reader, float scale,
                                                        LottieComposition composition, JsonValueParser<T> valueParser) throws IOException {
        return KeyframeParser.parseKeyframes(reader, composition, scale, valueParser);
    }

    /**
     * Behaves like parseKeyframes with a fixed scale of 1f, for values that are not
     * density-scaled.
     */
    @Nullable
    private static <T> List<Keyframe<T>> parseDefaultScaleKeyframes(
            JsonReader reader, LottieComposition composition, JsonValueParser<T> valueParser) throws IOException {
        return KeyframeParser.parseKeyframes(reader, composition, 1f, valueParser);
    }

    static IntegerAnimation parseFloatAnimation(JsonReader reader, LottieComposition composition) throws IOException {
        return new IntegerAnimation(parseDefaultScaleKeyframes(
                reader, composition, ColorParser.INSTANCE));
    }

    static ColorAnimation parseColorAnimation(JsonReader reader, LottieComposition composition) throws IOException {
        return new ColorAnimation(parseDefaultScaleKeyframes(
                reader, composition, ColorValueParser.INSTANCE));
    }

    public static AnimatableFloatValue parsePointAnimation(
            JsonReader reader, LottieComposition composition) throws IOException {
        return parseScaledPointAnimation(reader, composition, true);
    }

    /**
     * With shouldScaleValue false the parser receives 1f. With true it receives the device
     * density, so a device where getDensity() returns 2 passes 2f.
     */
    public static AnimatableFloatValue parseScaledPointAnimation(
            JsonReader reader, LottieComposition composition, boolean shouldScaleValue) throws IOException {
        float density = shouldScaleValue ? ShapeUtils.getDensity() : 1f;
        return new AnimatableFloatValue(parseKeyframes(reader, density, composition,
                PointValueParser.INSTANCE));
    }

    /**
     * Builds a new GradientColorParser on each call because that parser carries the caller's
     * dimensionPair, unlike the shared INSTANCE parsers used by the other methods.
     */
    static IntegerAnimation2 parseIntegerAnimation(JsonReader reader, LottieComposition composition, int dimensionPair) throws IOException {
        return new IntegerAnimation2(parseDefaultScaleKeyframes(
                reader, composition, new GradientColorParser(dimensionPair)));
    }

    static IntegerRangeSource parseShapeAnimation(JsonReader reader, LottieComposition composition) throws IOException {
        return new IntegerRangeSource(parseDefaultScaleKeyframes(
                reader, composition, ShapeValueParser.INSTANCE));
    }

    static PointKeyframeAnimation2 parseTextAnimation(JsonReader reader, LottieComposition composition) throws IOException {
        return new PointKeyframeAnimation2(parseKeyframes(reader,
                ShapeUtils.getDensity(), composition, TextValueParser.INSTANCE));
    }

    static AnimatableScaleValue parseScaleAnimation(JsonReader reader, LottieComposition composition) throws IOException {
        return new AnimatableScaleValue(parseDefaultScaleKeyframes(
                reader, composition, ScaleValueParser.INSTANCE));
    }

    /**
     * Like parseTextAnimation, passes the device density as the scale rather than 1f.
     */
    static PathKeyframeAnimation parseRotationAnimation(JsonReader reader, LottieComposition composition) throws IOException {
        return new PathKeyframeAnimation(
                parseKeyframes(reader, ShapeUtils.getDensity(), composition, RotationValueParser.INSTANCE));
    }
}
