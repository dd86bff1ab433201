/*
 * parse reads one shape object, filling the vertex and tangent lists through readPoints. It then
 * chains curve to build one cubic segment for each pair of consecutive vertices. INSTANCE is the
 * only instance and holds no state, so it can be reused across readers.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.model.content.ShapeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a path animation value: an object (possibly wrapped in an array) with "c" (closed), "v"
 * (the vertices), "i" (the in tangents) and "o" (the out tangents), all points scaled. Each
 * tangent is relative to its vertex. A closed path gets a last curve back to the first vertex.
 */
public class RotationValueParser implements JsonValueParser<ShapeData> {
    public static final RotationValueParser INSTANCE = new RotationValueParser();

    private RotationValueParser() {
    }

    @Override
    public ShapeData parse(JsonReader reader, float scale) throws IOException {
        // Only the first element of a wrapping array is read. The object must be the array's only
        // element, or endArray fails.
        boolean wrapped = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (wrapped) {
            reader.beginArray();
        }
        boolean closed = false;
        List<PointF> vertices = null;
        List<PointF> inTangents = null;
        List<PointF> outTangents = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "c":
                    closed = reader.nextBoolean();
                    break;
                case "v":
                    vertices = readPoints(reader, scale);
                    break;
                case "i":
                    inTangents = readPoints(reader, scale);
                    break;
                case "o":
                    outTangents = readPoints(reader, scale);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        if (wrapped) {
            reader.endArray();
        }
        // All three lists are required, even when empty, because absence is checked, not size.
        if (vertices == null || inTangents == null || outTangents == null) {
            throw new IllegalArgumentException("Shape data was missing information.");
        }
        // No vertices gives an open shape starting at (0,0) with no curves, even if "c" was true.
        if (vertices.isEmpty()) {
            return new ShapeData(new PointF(), false, Collections.<CubicCurveData>emptyList());
        }
        int length = vertices.size();
        List<CubicCurveData> curves = new ArrayList<>(length);
        // With 3 vertices this adds curves 0→1 and 1→2, and a closed path adds 2→0, giving 3.
        // Tangent lists shorter than the vertex list make get throw IndexOutOfBoundsException.
        for (int i = 1; i < length; i++) {
            curves.add(curve(vertices.get(i - 1), outTangents.get(i - 1), vertices.get(i), inTangents.get(i)));
        }
        if (closed) {
            curves.add(curve(vertices.get(length - 1), outTangents.get(length - 1), vertices.get(0), inTangents.get(0)));
        }
        // The first vertex is the start point, and each curve ends at the next vertex.
        return new ShapeData(vertices.get(0), closed, curves);
    }

    /**
     * Control points are made absolute. For example, from (10,0) with out tangent (5,0) gives a
     * first control point at (15,0), and to (20,0) with in tangent (-5,0) gives a second control
     * point at (15,0).
     */
    private static CubicCurveData curve(PointF from, PointF fromOut, PointF to, PointF toIn) {
        return new CubicCurveData(
                new PointF(from.x + fromOut.x, from.y + fromOut.y),
                new PointF(to.x + toIn.x, to.y + toIn.y),
                new PointF(to.x, to.y));
    }

    private static List<PointF> readPoints(JsonReader reader, float scale) throws IOException {
        List<PointF> points = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Each point is read with JsonUtils.jsonToPoint using the same scale.
            points.add(JsonUtils.jsonToPoint(reader, scale));
        }
        reader.endArray();
        return points;
    }
}
