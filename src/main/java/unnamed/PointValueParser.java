package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Reads one number, or the first number of an array such as [0.5], times the scale.
 */
public class PointValueParser implements JsonValueParser<Float> {
    public static final PointValueParser INSTANCE = new PointValueParser();

    private PointValueParser() {
    }

    @Override
    public Float parse(JsonReader reader, float scale) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            return (float) reader.nextDouble() * scale;
        }
        reader.beginArray();
        float value = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return value * scale;
    }
}
