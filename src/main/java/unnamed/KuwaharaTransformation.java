/*
 * Glide transformation that runs the GPUImage Kuwahara filter with a radius given at construction,
 * 25 by default. Equality, hash code and the disk cache key all depend only on the radius, so
 * instances with the same radius share cached results.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;

public class KuwaharaTransformation extends GpuFilterTransformation {

    private static final int VERSION4 = 1;
    /**
     * Combined with the radius in updateDiskCacheKey to form the cache key.
     */
    private static final String ID4 =
            "jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation." + VERSION4;

    private int radius;

    /**
     * Creates the transformation with a default radius of 25.
     */
    public KuwaharaTransformation() {
        this(25);
    }

    /**
     * Creates the transformation with the given radius.
     */
    public KuwaharaTransformation(int radius) {
        super(new GPUImageKuwaharaFilter());
        this.radius = radius;
        ((GPUImageKuwaharaFilter) getFilter()).setRadius(this.radius);
    }

    @Override
    public boolean equals(Object o) {
        // Only the radius is compared, so two instances with radius 25 are equal.
        return o instanceof KuwaharaTransformation && ((KuwaharaTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Example: radius 25 gives -1859800423 + 250 = -1859800173.
        return -1859800423 + radius * 10;
    }

    @Override
    public String toString() {
        return "KuwaharaFilterTransformation(radius=" + radius + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is appended directly after the ID, so radius 25 gives an ID ending in ".125".
        // The string is encoded with Glide's Key.CHARSET.
        messageDigest.update((ID4 + radius).getBytes(Key.CHARSET));
    }
}
