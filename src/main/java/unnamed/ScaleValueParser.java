package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Reads a scale animation value: x and y given in percent (a third value is ignored), so
 * [50, 200] becomes 0.5 and 2 times the scale.
 */
public class ScaleValueParser implements JsonValueParser<PointHelper> {
    public static final ScaleValueParser INSTANCE = new ScaleValueParser();

    private ScaleValueParser() {
    }

    @Override
    public PointHelper parse(JsonReader reader, float scale) throws IOException {
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        float sx = (float) reader.nextDouble();
        float sy = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        if (isArray) {
            reader.endArray();
        }
        return new PointHelper(sx / 100f * scale, sy / 100f * scale);
    }
}
