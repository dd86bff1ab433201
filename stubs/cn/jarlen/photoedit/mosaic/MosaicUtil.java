// Stand-in for cn.jarlen.photoedit (not served): makes the fully pixelated copy of an image that
// the mosaic brush paints from.
package cn.jarlen.photoedit.mosaic;

import android.graphics.Bitmap;

public final class MosaicUtil {
    /** Side of one mosaic block, in pixels. */
    private static final int BLOCK_SIZE = 20;

    private MosaicUtil() {
    }

    /** Returns a copy of the bitmap made of BLOCK_SIZE squares, each filled with one colour. */
    public static Bitmap e(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int smallWidth = Math.max(1, width / BLOCK_SIZE);
        int smallHeight = Math.max(1, height / BLOCK_SIZE);
        Bitmap small = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, false);
        if (small != result) {
            small.recycle();
        }
        return result;
    }
}
