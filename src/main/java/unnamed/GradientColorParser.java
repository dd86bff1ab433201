/*
 * Parses a gradient from a flat list of floats. The first colorCount groups of four are a position
 * followed by red, green and blue, each from 0 to 1, and optional [position, alpha] pairs may
 * follow. parse builds a ColorGradient of opaque colors, and applyAlphaStops then replaces each
 * color's alpha with a value interpolated from the alpha stops at that color's position.
 */
package unnamed;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.IntRange;

import com.airbnb.lottie.utils.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GradientColorParser implements JsonValueParser<ColorGradient> {
    /**
     * A value of -1 means the count is inferred in parse, which overwrites this field, so later
     * parses with the same instance reuse the inferred count.
     */
    private int colorCount;

    public GradientColorParser(int colorCount) {
        this.colorCount = colorCount;
    }

    private void applyAlphaStops(ColorGradient gradient, List<Float> array) {
        // With colorCount 2 the color data takes 8 floats, so alpha stops are only read when the
        // list holds at least 10 values.
        if (array.size() < colorCount * 4 + 2) {
            // No alpha stops: fewer than one [position, alpha] pair.
            return;
        }
        int offset = colorCount * 4;
        // An odd trailing value is dropped by integer division, so 8 color floats followed by 5
        // more give 2 stops.
        int alphaStopCount = (array.size() - offset) / 2;
        double[] alphaPositions = new double[alphaStopCount];
        double[] alphaValues = new double[alphaStopCount];

        int alphaPosIndex = 0;
        for (int i = offset; i < offset + alphaStopCount * 2; i++) {
            // The offset is a multiple of 4 and so is even, which puts stop positions at even
            // indices and alphas at odd ones.
            if (i % 2 == 0) {
                alphaPositions[alphaPosIndex] = array.get(i);
            } else {
                alphaValues[alphaPosIndex] = array.get(i);
                alphaPosIndex++;
            }
        }

        for (int i = 0; i < gradient.getColorCount(); i++) {
            int color = gradient.getColors()[i];
            int a = interpolateAlpha(gradient.getPositions()[i], alphaPositions, alphaValues);
            color = Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
            gradient.getColors()[i] = color;
        }
    }

    @IntRange(from = 0, to = 255)
    private int interpolateAlpha(double position, double[] alphaPositions, double[] alphaValues) {
        // Finds the first stop at or beyond the position and interpolates linearly from the stop
        // before it. For stops (0, 0.2) and (1, 1.0), position 0.5 gives 0.6, which becomes 153.
        for (int i = 1; i < alphaPositions.length; i++) {
            final double alphaPos1 = alphaPositions[i - 1];
            final double alphaPos2 = alphaPositions[i];

            if (alphaPos2 >= position) {
                final double alpha = MiscUtils.lerp(alphaValues[i - 1], alphaValues[i], (position - alphaPos1) / (alphaPos2 - alphaPos1));
                return (int) (alpha * 255);
            }
        }
        // It shouldn't go this far.
        return (int) (255 * alphaValues[alphaValues.length - 1]);
    }

    @Override
    public ColorGradient parse(JsonReader reader, float scale) throws IOException {
        List<Float> array = new ArrayList<>();
        // Accepts either a JSON array or bare numbers at the reader's current level, and only
        // opens and closes an array when one is present.
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            array.add((float) reader.nextDouble());
        }
        if (isArray) {
            reader.endArray();
        }
        if (colorCount == -1) {
            // The count is inferred by integer division, so 12 floats give 3 colors.
            colorCount = array.size() / 4;
        }

        float[] positions = new float[colorCount];
        int[] colors = new int[colorCount];

        int r = 0;
        int g = 0;
        int b = 0;
        // r and g are kept across iterations until the fourth value of the group builds the color.
        // For example, (0.5, 1, 0, 0) gives position 0.5 and opaque red.
        for (int i = 0; i < colorCount * 4; i++) {
            int colorIndex = i / 4;
            double value = array.get(i);
            switch (i % 4) {
                case 0:
                    positions[colorIndex] = (float) value;
                    break;
                case 1:
                    r = (int) (value * 255);
                    break;
                case 2:
                    g = (int) (value * 255);
                    break;
                case 3:
                    b = (int) (value * 255);
                    colors[colorIndex] = Color.argb(255, r, g, b);
                    break;
            }
        }
        ColorGradient colorGradient = new ColorGradient(positions, colors);
        // Alpha is applied after every color exists, and it is written back into the array
        // returned by getColors().
        applyAlphaStops(colorGradient, array);
        return colorGradient;
    }
}
