/*
 * Computes where an image of one size sits inside a box of another, scaled down to fit with its
 * aspect ratio kept and centred; both public methods only feed sizes to computeFitRect, one from
 * raw numbers and one from a bitmap and a view's current size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class FitRectCalculator {
    public static Rect fitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return computeFitRect(srcWidth, srcHeight, dstWidth, dstHeight);
    }

    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        return computeFitRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    /**
     * Scales the source size (srcWidth, srcHeight) down to fit inside the target (dstWidth,
     * dstHeight), keeping the aspect ratio, and centres it. A source that already fits is never
     * enlarged. Example: 200x100 into 100x100 gives scale 0.5 and Rect(0, 25, 100, 75).
     */
    private static Rect computeFitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int scaledHeight;
        int right;
        int top;
        int left;
        double width = srcWidth;
        double height = srcHeight;
        double maxWidth = dstWidth;
        double maxHeight = dstHeight;
        // Infinity marks an axis that already fits; if both axes fit, the source keeps its size.
        double widthScale = maxWidth < width ? maxWidth / width : Double.POSITIVE_INFINITY;
        double heightScale = maxHeight < height ? maxHeight / height : Double.POSITIVE_INFINITY;
        if (widthScale != Double.POSITIVE_INFINITY || heightScale != Double.POSITIVE_INFINITY) {
            // The smaller scale is the binding axis; a tie takes the width branch.
            if (widthScale <= heightScale) {
                height = (maxWidth * height) / width;
                width = maxWidth;
            } else {
                width = (width * maxHeight) / height;
                height = maxHeight;
            }
        }
        int bottom = 0;
        if (width == maxWidth) {
            top = (int) Math.round((maxHeight - height) / 2.0d);
            left = 0;
        } else if (height != maxHeight) {
            // Reached only for an unscaled source smaller on both axes, which is centred both
            // ways, e.g. 50x40 in 100x100 gives Rect(25, 30, 75, 70).
            left = (int) Math.round((maxWidth - width) / 2.0d);
            top = (int) Math.round((maxHeight - height) / 2.0d);
            right = (int) Math.ceil(width) + left;
            scaledHeight = (int) Math.ceil(height);
            bottom = top + scaledHeight;
            return new Rect(left, top, right, bottom);
        } else {
            left = (int) Math.round((maxWidth - width) / 2.0d);
            top = 0;
        }
        // Offsets are rounded and sizes rounded up, e.g. a scaled height of 33.33 in a height of
        // 50 gives top 8 and bottom 42.
        scaledHeight = (int) Math.ceil(height);
        bottom = top + scaledHeight;
        right = (int) Math.ceil(width) + left;
        return new Rect(left, top, right, bottom);
    }
}
