package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Helpers for reading animation JSON.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Reads a point written as two numbers, as an array [x, y] or as an object {"x":..,"y":..}
     * whose values may be one-element arrays,
     * and multiplies both coordinates by scale.
     */
    public static PointF jsonToPoint(JsonReader reader, float scale) throws IOException {
        float x = 0f;
        float y = 0f;
        switch (reader.peek()) {
            case NUMBER:
                x = (float) reader.nextDouble();
                y = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                break;
            case BEGIN_ARRAY:
                reader.beginArray();
                x = (float) reader.nextDouble();
                y = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
                break;
            case BEGIN_OBJECT:
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("x".equals(name)) {
                        x = readFloat(reader);
                    } else if ("y".equals(name)) {
                        y = readFloat(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                break;
            default:
                throw new IllegalArgumentException("Unknown point starts with " + reader.peek());
        }
        return new PointF(x * scale, y * scale);
    }

    /**
     * Reads a number, or the first number of an array such as [0.5].
     */
    private static float readFloat(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            return (float) reader.nextDouble();
        }
        reader.beginArray();
        float value = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return value;
    }
}
