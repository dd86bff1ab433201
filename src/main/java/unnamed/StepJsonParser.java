/*
 * Reads the remaining fields of one JSON object into a NamedPath, taking ind, nm and ks and
 * skipping any other key.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;

import android.util.JsonReader;

import java.io.IOException;

class StepJsonParser {
    private StepJsonParser() {
    }

    /**
     * The caller must open the object and close it afterwards, since the loop stops at its end
     * without consuming it; missing keys leave the name null, index 0 and animation null.
     */
    static NamedPath parse(JsonReader reader, LottieComposition composition)
            throws IOException {
        String cn = null;
        PathKeyframeAnimation ks = null;
        int ind = 0;

        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "ind":
                    ind = reader.nextInt();
                    break;
                case "nm":
                    cn = reader.nextString();
                    break;
                case "ks":
                    ks = KeyframeParsers.parseRotationAnimation(reader, composition);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return new NamedPath(cn, ind, ks);
    }
}
