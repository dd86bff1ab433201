package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads a point animation value (two numbers, an array of them, or an object with x and y),
 * scaled.
 */
public class TextValueParser implements JsonValueParser<PointF> {
    public static final TextValueParser INSTANCE = new TextValueParser();

    private TextValueParser() {
    }

    @Override
    public PointF parse(JsonReader reader, float scale) throws IOException {
        return JsonUtils.jsonToPoint(reader, scale);
    }
}
