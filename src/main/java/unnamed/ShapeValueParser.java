package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Reads an integer animation value: a number, or the first number of an array, scaled and rounded.
 */
public class ShapeValueParser implements JsonValueParser<Integer> {
    public static final ShapeValueParser INSTANCE = new ShapeValueParser();

    private ShapeValueParser() {
    }

    @Override
    public Integer parse(JsonReader reader, float scale) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            return Math.round((float) reader.nextDouble() * scale);
        }
        reader.beginArray();
        float value = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return Math.round(value * scale);
    }
}
