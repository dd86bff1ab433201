/*
 * Reads a ThemeConfig from a Lottie JSON object using android.util.JsonReader. parse looks only at
 * key "a" and hands its object to parseInner, which collects four keyframe values by key and skips
 * all other keys. When "a" is absent, the result is a ThemeConfig of four nulls, so parse never
 * returns null.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

public class ToggleConfigParser {
    public static ThemeConfig parse(JsonReader jsonReader, LottieComposition composition) throws IOException {
        ThemeConfig themeConfig = null;
        // The reader must be positioned at the start of an object. Unknown keys are skipped so
        // later keys still parse, and a repeated "a" overwrites the earlier result.
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            nextName.hashCode();
            if (nextName.equals("a")) {
                themeConfig = parseInner(jsonReader, composition);
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        if (themeConfig == null) {
            return new ThemeConfig(null, null, null, null);
        }
        return themeConfig;
    }

    private static ThemeConfig parseInner(JsonReader jsonReader, LottieComposition composition) throws IOException {
        jsonReader.beginObject();
        IntegerAnimation integerAnimation = null;
        IntegerAnimation integerAnimation2 = null;
        AnimatableFloatValue floatAnimation = null;
        AnimatableFloatValue floatAnimation2 = null;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            nextName.hashCode();
            // fc and sc are parsed with parseFloatAnimation into the first two constructor slots,
            // and sw and t with parsePointAnimation into the last two. A missing key leaves its
            // slot null.
            switch (nextName) {
                case "t":
                    floatAnimation2 = KeyframeParsers.parsePointAnimation(jsonReader, composition);
                    continue;
                case "fc":
                    integerAnimation = KeyframeParsers.parseFloatAnimation(jsonReader, composition);
                    continue;
                case "sc":
                    integerAnimation2 = KeyframeParsers.parseFloatAnimation(jsonReader, composition);
                    continue;
                case "sw":
                    floatAnimation = KeyframeParsers.parsePointAnimation(jsonReader, composition);
                    continue;
                default:
                    jsonReader.skipValue();
                    continue;
            }
        }
        // endObject consumes the closing brace, so the loop in parse can continue with its next
        // key.
        jsonReader.endObject();
        return new ThemeConfig(integerAnimation, integerAnimation2, floatAnimation, floatAnimation2);
    }

    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private ToggleConfigParser() {
    }
}
