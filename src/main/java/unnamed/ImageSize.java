/*
 * Immutable pair of an optional width and height. Each is a Dimension holding a float value and an
 * optional unit string, and both classes override toString for readable logging.
 */
package unnamed;

import androidx.annotation.Nullable;

public class ImageSize {

    public final Dimension width;
    public final Dimension height;

    public ImageSize(@Nullable Dimension width, @Nullable Dimension height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ImageSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }

    public static class Dimension {

        public final float value;
        public final String unit;

        /**
         * unit may be null, in which case toString prints unit='null'.
         */
        public Dimension(float value, @Nullable String unit) {
            this.value = value;
            this.unit = unit;
        }

        @Override
        public String toString() {
            return "Dimension{" +
                    "value=" + value +
                    ", unit='" + unit + '\'' +
                    '}';
        }
    }
}
