package unnamed;

import android.util.Pair;

import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampPosition;

/**
 * Utility class to help determine where to place a label if you are trying
 * to position it in correlation to an image.
 */
public class RubberStampOffsets {

    /**
     * For a given <code>RubberStampPosition</code>, this determines
     * where on the image to place the label.
     *
     * @param position    Position to use
     * @param imageWidth  BG image width
     * @param imageHeight BG image height
     * @param labelWidth  Label width
     * @param labelHeight Label height
     * @return Pair that represents the X and Y offsets for the input params
     */
    public static Pair<Integer, Integer> computeOffset(RubberStampPosition position, int imageWidth, int imageHeight, int labelWidth, int labelHeight) {
        // A null position throws NullPointerException at the switch. Any enum value not listed
        // falls to the CENTER result.
        switch (position) {
            case TOP_CENTER:
                // The Y value is the label's bottom edge, so top positions start at labelHeight
                // and bottom positions at imageHeight.
                return new Pair<>(imageWidth / 2 - labelWidth / 2, 0 + labelHeight);
            case TOP_RIGHT:
                // If the label is wider than the image, X becomes negative.
                return new Pair<>(imageWidth - labelWidth, 0 + labelHeight);
            case TOP_LEFT:
                return new Pair<>(0, 0 + labelHeight);

            case CENTER_LEFT:
                return new Pair<>(0, imageHeight / 2 + labelHeight / 2);
            case CENTER_RIGHT:
                return new Pair<>(imageWidth - labelWidth, imageHeight / 2 + labelHeight / 2);
            default:
            case CENTER:
                // Integer division truncates. For a 400x300 image and a 100x20 label this gives
                // (200 - 50, 150 + 10) = (150, 160).
                return new Pair<>(imageWidth / 2 - labelWidth / 2, imageHeight / 2 + labelHeight / 2);

            case BOTTOM_LEFT:
                return new Pair<>(0, imageHeight);
            case BOTTOM_CENTER:
                return new Pair<>(imageWidth / 2 - labelWidth / 2, imageHeight);
            case BOTTOM_RIGHT:
                return new Pair<>(imageWidth - labelWidth, imageHeight);
        }
    }
}
