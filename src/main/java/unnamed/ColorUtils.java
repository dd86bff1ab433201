package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Colours given as hex text, with or without a leading '#': "RRGGBB" is opaque, "AARRGGBB" carries
 * its alpha.
 */
public class ColorUtils {

    public static int parseColor(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        long value = Long.parseLong(hex, 16);
        if (hex.length() <= 6) {
            value |= 0xFF000000L;
        }
        return (int) value;
    }

    public static ColorDrawable getColorDrawable(String color) {
        return new ColorDrawable(parseColor(color));
    }

    /**
     * The colour with the given alpha (0..1): it replaces the colour's own alpha when replace is
     * true, else it scales it.
     */
    public static int applyAlpha(String color, double alpha, boolean replace) {
        int value = parseColor(color);
        int base = replace ? 255 : Color.alpha(value);
        int a = (int) Math.round(base * alpha);
        return Color.argb(a, Color.red(value), Color.green(value), Color.blue(value));
    }
}
