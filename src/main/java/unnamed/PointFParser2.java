/*
 * Stateless singleton JSON value parser that reads a point through JsonParseUtils.jsonToPoint,
 * passing the scale factor unchanged.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

public class PointFParser2 implements JsonValueParser<PointF> {

    private PointFParser2() {

    }

    public static final PointFParser2 INSTANCE = new PointFParser2();

    @Override
    public PointF parse(JsonReader jr, float scale) throws IOException {
        return JsonParseUtils.jsonToPoint(jr, scale);
    }
}
