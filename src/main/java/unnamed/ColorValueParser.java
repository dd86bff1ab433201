package unnamed;

import android.graphics.Color;
import android.util.JsonReader;

import com.airbnb.lottie.model.DocumentData;

import java.io.IOException;

/**
 * Reads a text layer's document (its text and how it is set) from an animation's JSON: "t" text,
 * "f" font name, "s" size, "j" justification (0 left, 1 right, 2 centre; anything else centre),
 * "tr" tracking, "lh" line height, "ls" baseline shift, "fc"/"sc" fill and stroke colours as
 * [r, g, b] fractions, "sw" stroke width, "of" whether the stroke is drawn over the fill. The
 * scale is not used.
 */
public class ColorValueParser implements JsonValueParser<DocumentData> {
    public static final ColorValueParser INSTANCE = new ColorValueParser();

    private ColorValueParser() {
    }

    @Override
    public DocumentData parse(JsonReader reader, float scale) throws IOException {
        String text = null;
        String fontName = null;
        float size = 0f;
        DocumentData.Justification justification = DocumentData.Justification.CENTER;
        int tracking = 0;
        float lineHeight = 0f;
        float baselineShift = 0f;
        int fillColor = 0;
        int strokeColor = 0;
        float strokeWidth = 0f;
        boolean strokeOverFill = true;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    text = reader.nextString();
                    break;
                case "f":
                    fontName = reader.nextString();
                    break;
                case "s":
                    size = (float) reader.nextDouble();
                    break;
                case "j":
                    int justificationInt = reader.nextInt();
                    if (justificationInt >= 0 && justificationInt <= DocumentData.Justification.CENTER.ordinal()) {
                        justification = DocumentData.Justification.values()[justificationInt];
                    }
                    break;
                case "tr":
                    tracking = reader.nextInt();
                    break;
                case "lh":
                    lineHeight = (float) reader.nextDouble();
                    break;
                case "ls":
                    baselineShift = (float) reader.nextDouble();
                    break;
                case "fc":
                    fillColor = readColor(reader);
                    break;
                case "sc":
                    strokeColor = readColor(reader);
                    break;
                case "sw":
                    strokeWidth = (float) reader.nextDouble();
                    break;
                case "of":
                    strokeOverFill = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        return new DocumentData(text, fontName, size, justification, tracking, lineHeight,
                baselineShift, fillColor, strokeColor, strokeWidth, strokeOverFill);
    }

    /** An opaque colour from [r, g, b] fractions; further numbers are skipped. */
    private static int readColor(JsonReader reader) throws IOException {
        reader.beginArray();
        int r = (int) (reader.nextDouble() * 255);
        int g = (int) (reader.nextDouble() * 255);
        int b = (int) (reader.nextDouble() * 255);
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return Color.argb(255, r, g, b);
    }
}
