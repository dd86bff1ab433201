package unnamed;

import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.internal.FastBlur;

/**
 * Blurs a bitmap in software.
 */
public class BitmapBlurUtil {

    /**
     * A blurred copy of source; source itself is left as it is.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        return FastBlur.blur(source, radius, false);
    }
}
