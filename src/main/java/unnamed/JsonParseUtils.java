package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

/**
 * Parsing helpers for animation values.
 */
public final class JsonParseUtils {

    private JsonParseUtils() {
    }

    /**
     * Reads a point and multiplies it by scale; see JsonUtils.jsonToPoint.
     */
    public static PointF jsonToPoint(JsonReader reader, float scale) throws IOException {
        return JsonUtils.jsonToPoint(reader, scale);
    }
}
