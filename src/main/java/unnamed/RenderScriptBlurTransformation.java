/*
 * Produces a blurred, downscaled copy of a bitmap as a Glide transformation. transform shrinks the
 * source by the sampling factor into a pooled bitmap, then blurs it with RenderScript, and falls
 * back to a software blur when RenderScript throws. radius and sampling set both the effect and
 * the cache identity, through equals, hashCode and the disk cache key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

/**
 * Blurs a bitmap.
 * <p>
 * Uses RenderScript for fast blurring and falls back to a software blur if RenderScript fails.
 */
public class RenderScriptBlurTransformation extends BaseBitmapTransformation {

    private static final int VERSION = 1;
    // Caching data
    private static final String CACHE_ID = "jp.wasabeef.glide.transformations.SupportRSBlurTransformation." + VERSION;
    /**
     * Defaults used by the shorter constructors: radius 25 and no subsampling.
     */
    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampling;

    public RenderScriptBlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    /**
     * @param radius Increase perform an increased blur.
     */
    public RenderScriptBlurTransformation(int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    /**
     * @param radius   Increase perform an increased blur.
     * @param sampling Subsampling factor applied before blurring
     */
    public RenderScriptBlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // sampling must be nonzero, as it divides the sizes; each side shrinks by that factor,
        // e.g. a 1000x600 source with sampling 4 gives a 250x150 bitmap.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        // Use BitmapPool to manage memory
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full source, drawn at the origin, fill the
        // smaller bitmap; the filter flag smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        try {
            // Only RSRuntimeException is caught, and the software blur then works on the same
            // downscaled bitmap.
            bitmap = RSBlur.blur(context, bitmap, radius);
            return bitmap;
        } catch (RSRuntimeException e) {
            return FastBlur.blur(bitmap, radius, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderScriptBlurTransformation
                && ((RenderScriptBlurTransformation) o).radius == radius
                && ((RenderScriptBlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        // Equal transformations share radius and sampling, and so this hash; e.g. radius 25 with
        // sampling 1 adds 25010 to the constant.
        return 1842095596 + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return "SupportRSBlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // VERSION is part of CACHE_ID, so changing it, or either parameter, which is appended as
        // decimal text, gives a new disk cache key.
        messageDigest.update((CACHE_ID + radius + sampling).getBytes(Key.CHARSET));
    }
}
